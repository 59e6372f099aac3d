#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the support library's AARs, puts their classes beside
# the app's (target/classes, and target/test-classes for the test-only ones), and lets Debian's
# aapt make R and target/resources.ap_ from src/main/res and the AARs' resources.
set -euo pipefail
t=target

# $1: folder of AARs under target/aar, $2: folder their classes go to
unpack() {
    mkdir -p "$2"
    for aar in "$t/aar/$1"/*.aar; do
        [ -f "$aar" ] || continue
        d="$t/aar/$1-unpacked/$(basename "$aar" .aar)"
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}

unpack main "$t/classes"
unpack test "$t/test-classes"

res=()
packages=()
for d in "$t"/aar/main-unpacked/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
