#!/usr/bin/env bash
# Run by the build: unpacks each AAR library (its classes into target/classes, its res/ for aapt),
# then aapt makes the R classes and target/resources.ap_ from the app's and the libraries' resources.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
libraries=()
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        libraries+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core \
    -J target/generated-sources/r -F target/resources.ap_
