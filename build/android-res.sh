#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs that Maven copied into target/aar, puts their classes on the
# class path, links the app's and the libraries' resources with Debian's aapt (R classes and the resource
# table), and writes the configuration that Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=${1:-$base/target}
aar=$target/aar
mkdir -p "$target"/classes "$target"/test-classes/com/android/tools "$target"/generated-sources/r "$target"/lib-res
res=() pkgs=()
for file in "$aar"/*.aar; do
  name=$(basename "$file" .aar)
  dir=$aar/$name/
  [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
  dest=$target/classes
  case $name in monitor* | espresso*) dest=$target/test-classes ;; esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null
  done
  if [ -d "$dir"res ] && [ -n "$(ls -A "$dir"res)" ]; then
    copy=$target/lib-res/$name
    rm -rf "$copy" && cp -r "$dir"res "$copy"
    # Three rewrites that Debian's aapt needs to read these libraries' resources.
    find "$copy" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    find "$copy" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$copy")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$target"/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target"/resources.ap_
cat > "$target"/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=xyz.m300.app
PROPS
