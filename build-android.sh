#!/bin/bash
# Android part of the Maven build (run by maven-antrun at generate-sources): Cordova's framework sources,
# the AARs' classes, R and the resource apk made by Debian's aapt, and the native stand-in library.
# Usage: bash build-android.sh <java.home>
set -euo pipefail
T=target
if [ ! -d $T/cordova/package/framework/src ]; then
    mkdir -p $T/cordova
    (cd $T/cordova && npm pack -q cordova-android@9.1.0 && tar xzf cordova-android-9.1.0.tgz package/framework/src)
fi
res=() pkgs=()
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    mkdir -p $out
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d $out -x 'META-INF/*'; fi
        done
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/native
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" stubs/native/devicemanager.c -o $T/native/libdevicemanager.so
