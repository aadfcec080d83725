#!/bin/bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin listed, links the
# resources with Debian's aapt into target/resources.ap_, compiles the generated R classes into
# target/classes and writes the test_config.properties that tells Robolectric where they are.
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
classes=$target/classes
gen=$target/generated-sources/r
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$classes" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res" -S "$base/stubs/res")
packages=com.syvovia.bgappads:codes.side.andcolorpicker
IFS=: read -ra aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
  dir=$target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [ -s "$dir/R.txt" ]; then
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -I "$framework" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -A "$base/src/main/assets" --custom-package com.beltetec.iospanel \
  --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$classes" $(find "$gen" -name R.java)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.beltetec.iospanel
PROPS
