#!/usr/bin/env bash
# Build step run by Maven (antrun, initialize phase): unpacks the AARs that maven-dependency-plugin
# copied, gathers their classes, and runs aapt over the app's and the AARs' resources for the R
# classes, the resource APK and the config through which Robolectric finds them.
# Usage: build/android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2

unpack() { # <copied AARs> <classes dir>...; the test scope's copy skips the main scope's AARs
    local aars=$1; shift
    for aar in "$aars"/*/*.aar; do
        [ -e "$aar" ] || continue
        [ "$aars" != "$target/aar/test" ] || [ ! -e "$target/aar/main/${aar#"$aars"/}" ] || continue
        local dir=${aar%.aar}
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            for out in "$@"; do unzip -qo "$jar" -x 'META-INF/*' -d "$out"; done
        done
    done
}
mkdir -p "$target/aar-classes" "$target/classes" "$target/aar-classes-test"
unpack "$target/aar/main" "$target/aar-classes" "$target/classes"
unpack "$target/aar/test" "$target/aar-classes-test"

resources=() packages=()
for dir in "$target"/aar/main/*/*/; do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.pelralia.yonghuitv
PROPS
