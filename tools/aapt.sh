#!/usr/bin/env bash
# Makes the Android libraries usable from Maven: unzips each AAR that target/aars.txt lists (the
# maven-dependency-plugin writes it), puts its classes in target/classes and links the app's and the
# libraries' resources with aapt into R sources and the resources apk that Robolectric reads.
set -eu
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aars" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.ixlevia.widget
i=0
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
    # Numbered folders: two AARs share the file name runtime-1.1.1.aar.
    i=$((i + 1))
    dir="$out/aars/$i"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" '*.class' -d "$out/classes" || true
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.peltalor.smsplanning
PROPS
