package app.fourd;

/** When the 4D results were last fetched; MainActivity keeps it across launches. */
public final class FourDRefreshState {
    public static long lastFetchTime;
}
