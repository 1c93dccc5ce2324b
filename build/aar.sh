#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks each AAR that Maven copied to target/aars: its classes go
# to target/classes, its res/ goes with the app's to Debian's aapt, which writes R for the app and
# for each library package, and target/resources.apk, the resources Robolectric loads.
set -euo pipefail
t=$PWD/target
res=(-S src/main/res)
packages=()
mkdir -p "$t/classes" "$t/generated-sources/r"
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    (cd "$t/classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
