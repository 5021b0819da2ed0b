#!/usr/bin/env bash
# Compiles the app's and the AARs' resources with Debian's aapt (v1) and writes R.java for the app
# package and, with the same ids, for each library package whose code reads its own R.
# Usage: aapt-package.sh <repository root> <android-deps target dir> <generated sources dir> <output dir>
set -euo pipefail
root=$1 deps=$2 gen=$3 out=$4
extra=com.pay.ad.manager:androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment
extra=$extra:androidx.recyclerview:androidx.constraintlayout.widget:androidx.lifecycle.runtime
extra=$extra:androidx.lifecycle.viewmodel:androidx.lifecycle.viewmodel.savedstate:androidx.savedstate
extra=$extra:androidx.activity:androidx.customview:androidx.drawerlayout:androidx.loader:androidx.viewpager
extra=$extra:androidx.vectordrawable:androidx.vectordrawable.animated
args=(-S "$root/src/main/res")
for d in "$deps"/aar/*/res; do args+=(-S "$d"); done
if [ -d "$root/src/main/assets" ]; then args+=(-A "$root/src/main/assets"); fi
mkdir -p "$gen" "$out"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
