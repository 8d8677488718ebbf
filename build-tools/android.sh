#!/usr/bin/env bash
# Android build step that Maven has no plugin for here: unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aar (their classes go to target/classes), then runs
# Debian's aapt to make R (the app's and each library's) and target/resources.ap_.
# Usage: android.sh [flavor]   (src/<flavor>/res, when present, is put before src/main/res)
set -euo pipefail
cd "$(dirname "$0")/.."
flavor=${1:-newsstand}
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r"
res=()
pkgs=()
[ -d "src/$flavor/res" ] && res+=(-S "src/$flavor/res")
res+=(-S src/main/res)
for aar in "$t"/aar/*.aar; do
    d="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
# Robolectric reads the manifest as text: give it the application id the app runs under
sed 's/package="com.quavomex.buttonview"/package="com.quavomex.EnduroMag"/' \
    src/main/AndroidManifest.xml > "$t/AndroidManifest.xml"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" \
    --rename-manifest-package com.quavomex.EnduroMag \
    -F "$t/resources.ap_"
