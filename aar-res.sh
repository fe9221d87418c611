#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR of the dependency tree into target/aars/. Unzips each, then
#  1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, so they are on the
#     compile and test class paths;
#  2. runs Debian's aapt over src/main/res and every AAR's res, writing R.java for the app
#     package and every AAR package, and the resource apk target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, where Robolectric finds the manifest,
#     the resource apk and the R package.
set -euo pipefail
basedir=$(cd "$(dirname "$0")" && pwd)
target="$basedir/target"
aars="$target/aars"
classes="$target/classes"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
manifest="$basedir/src/main/AndroidManifest.xml"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$classes" "$gen"
res_args=(-S "$basedir/src/main/res")
pkgs=()
shopt -s nullglob
for file in "$aars"/*.aar; do
  aar="${file%.aar}"
  if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
    rm -rf "$aar"; mkdir -p "$aar"
    unzip -qo "$file" -d "$aar"
  fi
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    unzip -qo "$jar" -d "$classes"
  done
  has_res=
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && has_res=1
  [ -n "$has_res" ] && res_args+=(-S "$aar/res")
  if [ -n "$has_res" ] || [ -s "$aar/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$( [ ${#pkgs[@]} -gt 0 ] && printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: - || true)

aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_args[@]}" -A "$basedir/src/main/assets" \
  ${extra:+--extra-packages "$extra"} \
  -J "$gen" -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_merged_assets=$basedir/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
PROPS
