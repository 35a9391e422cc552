#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path and compiles the resources with Debian's aapt
# (v1) against its framework-res.apk: R in package common and in each library package, the
# resource file and test_config.properties that Robolectric reads.
set -euo pipefail
out=$1
res=(); packages=()
for aar in "$out"/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
    classes="$out/classes"
    case "$dir" in */monitor|*/espresso-idling-resource) classes="$out/aar-test-classes" ;; esac
    unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
    if [ -d "$dir/res" ]; then
        # aapt v1 knows ids only as <item type="id">, not the newer bare <id> tag.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$out/generated-sources/r" --custom-package common --auto-add-overlay \
    --extra-packages "$extra" -S src/main/res "${res[@]}" -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
