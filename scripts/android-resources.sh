#!/usr/bin/env bash
# Links the app's resources with the AARs' (Debian's aapt), puts the AARs' classes on the class path
# (the build's output folder) and tells Robolectric where the binary resources are.
# Usage: scripts/android-resources.sh BUILD_DIR
set -euo pipefail
cd "$(dirname "$0")/.."
build=$(mkdir -p "$1" && cd "$1" && pwd)
aars=$build/aars
mkdir -p "$build/classes" "$build/generated-sources/r" "$build/test-classes/com/android/tools"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$build/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt knows no <id> tag: write it as the item it stands for.
    sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values*/values*.xml
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=$(pwd)/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$build/resources.ap_
android_custom_package=normeno.keyboard.classic
PROPS
