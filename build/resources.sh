#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the classpath and runs
# Debian's aapt over the app's res/ and theirs: R for the app and each library package, and the
# resources apk that Robolectric reads (named in test_config.properties).
# Arguments: target folder, framework-res.apk, library packages (colon-separated), and a folder of
# resources that replace the app's (the viewer's, res-viewer), if any.
set -euo pipefail
target=$1 framework=$2 packages=$3 variant=${4:-}
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resdirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "$aars/$name" && mkdir -p "$aars/$name"
  unzip -qo "$aar" -d "$aars/$name"
  out=$target/classes
  [[ $name == monitor-* ]] && out=$target/test-classes
  [ -f "$aars/$name/classes.jar" ] && unzip -qo "$aars/$name/classes.jar" -d "$out" -x 'META-INF/*'
  [ -d "$aars/$name/res" ] && resdirs+=(-S "$aars/$name/res")
done
# assets: the project's own, the Roboto fonts of Debian's fonts-roboto
rm -rf "$target/assets" && mkdir -p "$target/assets/fonts"
[ -d "$root/assets" ] && cp -r "$root/assets/." "$target/assets/"
cp /usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-{Regular,Bold,Light,Medium}.ttf "$target/assets/fonts/"
# and at the assets' root the ionicons font of the npm package ionicons 2
if [ ! -f "$target/ionicons/package/fonts/ionicons.ttf" ]; then
  mkdir -p "$target/ionicons"
  (cd "$target/ionicons" && npm pack -q ionicons@2.0.1 >/dev/null && tar xzf ionicons-2.0.1.tgz)
fi
cp "$target/ionicons/package/fonts/ionicons.ttf" "$target/assets/"
variant_res=()
[ -n "$variant" ] && variant_res=(-S "$root/$variant")
aapt package -f -m --auto-add-overlay -M "$root/AndroidManifest.xml" "${variant_res[@]}" -S "$root/res" "${resdirs[@]}" \
  -A "$target/assets" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk" \
  --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/AndroidManifest.xml
android_custom_package=com.jalvora.id_941767531725587529
PROPS
