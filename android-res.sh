#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs
# to <build dir>/aars/<scope>/ (the build dir is the first argument). Puts each AAR's classes on the class path, runs aapt (R.java for the app
# and for each library that has resources, plus the resource APK with the assets) and names that APK and the manifest for Robolectric.
set -euo pipefail
B=${1:-$PWD/target}
rm -rf "$B/aar" && mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
args=(-S src/main/res) pkgs=()
for aar in "$B"/aars/*/*.aar; do
  d=$B/aar/$(basename "$aar" .aar) && unzip -qo "$aar" -d "$d"
  out=$B/classes && [[ $aar == "$B"/aars/test/* ]] && out=$B/test-classes   # e.g. androidx.test:monitor
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] && args+=(-S "$d/res") &&
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
[ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
# -0 '': assets stay uncompressed, so that libGDX can map them
aapt package -f -m --auto-add-overlay -0 '' -M src/main/AndroidManifest.xml -J "$B/generated-sources/r" \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" -F "$B/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$B/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$B/test-classes/com/android/tools/test_config.properties"
