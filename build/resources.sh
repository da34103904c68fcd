#!/usr/bin/env bash
# Android build step that Maven has no plugin for, run in generate-sources:
# 1. the classes of every unpacked AAR go into the output folder (on the compile and test class paths);
# 2. Debian's aapt links src/main/res with every AAR's res into the resource package that Robolectric loads,
#    and writes R for the app; copies of it serve com.zalnevia.widget and each AAR's own package;
# 3. Robolectric's test_config.properties points at that package and the manifest.
set -euo pipefail
B=$1; FRAMEWORK=$2
top=$(cd "$(dirname "$0")/.." && pwd)
manifest=$top/src/main/AndroidManifest.xml
gen=$B/generated-sources/r
mkdir -p "$B/classes" "$B/test-classes" "$gen"
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
res_args=(-S "$top/src/main/res")
packages=(com.zalnevia.widget)
while IFS= read -r file; do
  aar=${file%.aar}
  [ -d "$aar" ] || { mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
  for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$B/classes"
  done
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done < <(find "$B/aars" -name '*.aar' | sort)
rm -f "$gen/R.java"; rm -rf "$gen/pkg"
aapt package -f --auto-add-overlay -M "$manifest" "${res_args[@]}" -I "$FRAMEWORK" \
  -F "$B/resources.ap_" -J "$gen"
mv "$gen/R.java" "$gen/R.java.app"
for pkg in com.zalnevia.teachers "${packages[@]}"; do
  dir=$gen/pkg/${pkg//.//}; mkdir -p "$dir"
  sed "s/^package com\.zalnevia\.teachers;/package $pkg;/" "$gen/R.java.app" > "$dir/R.java"
done
rm "$gen/R.java.app"
mkdir -p "$B/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zalnevia.teachers\n' \
  "$B/resources.ap_" "$manifest" > "$B/test-classes/com/android/tools/test_config.properties"
