#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): puts the classes of the unpacked AARs on the class path,
# makes R.java and the resources apk with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aars
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r

res_args=()
packages=()
for aar in $aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name/
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  dest=$target/classes
  case "$name" in monitor-*|espresso-*) dest=$target/test-classes ;; esac   # androidx.test, brought by Robolectric
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$dest"; fi
  done
  case "$name" in monitor-*|espresso-*) continue ;; esac
  if [ -d "$dir"res ] && [ -n "$(ls -A "$dir"res)" ]; then
    res_args+=(-S "$dir"res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $target/generated-sources/r -F $target/resources.ap_ --extra-packages "$extra"

top=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=cn.melrerix.app
PROPS
