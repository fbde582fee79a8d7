#!/usr/bin/env bash
# Unpacks the AARs that Maven listed in target/aars-*.txt (classes into target/classes, or
# target/test-classes for test-only ones), then has aapt make R and the resource package from
# src/main/res and the AARs' res, and writes Robolectric's test_config.properties.
set -euo pipefail
framework_res=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
aars=$target/aars
rm -rf "$aars" "$target/generated-sources/aapt"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" "$target/android"

res_args=() asset_args=() packages=()
unpack() { # $1: list file, $2: classes folder, $3: "res" to link its resources
  local list=$1 into=$2 n=0
  [ -f "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    n=$((n + 1))
    local dir=$aars/$(basename "$aar" .aar)
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$into"
    done
    [ "$3" = res ] || continue
    if [ -d "$dir/res" ]; then
      # aapt (v1) rejects aapt2's <id name="x"/>.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done < <(tr ':' '\n' < "$list")
}
unpack "$target/aars-main.txt" "$target/classes" res
unpack "$target/aars-test.txt" "$target/test-classes" none
rm -f "$target/classes/META-INF/MANIFEST.MF" "$target/test-classes/META-INF/MANIFEST.MF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework_res" \
  -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/android/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.tv165.film
PROPS
