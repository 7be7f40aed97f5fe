#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res kept aside),
# then runs Debian's aapt once: R for the app and for each AAR package, and the resource apk that
# Robolectric reads (found through com/android/tools/test_config.properties).
set -euo pipefail
framework=$1
top=$(pwd)
target=$top/target
main=$top/src/main
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]-}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$main/AndroidManifest.xml" \
  -S "$main/res" "${res_args[@]}" \
  -A "$main/assets" \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dorreza.wordsearch
PROPS
