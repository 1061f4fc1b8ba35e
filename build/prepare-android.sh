#!/bin/bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes on the class path (target/classes,
# test-classes for the test-only monitor AAR) and links all resources with aapt into R.java + resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aapt/com/android/tools"

RES_ARGS=()
PKGS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$T/classes" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 does not know <id name=".."/> nor android:lStar (API 31)
    for f in $(grep -rl '<id name=' "$d/res" || true); do
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
    done
    for f in $(grep -rl 'android:lStar' "$d/res" || true); do
      sed -i 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g; s#android:lStar#android_lStar#g' "$f"
    done
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar-test/*.aar; do
  d="$T/aar-x/test-$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$T/test-classes" 2>/dev/null || true
done

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FW" --custom-package com.landetor.template --extra-packages "$EXTRA" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"

cat > "$T/aapt/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.landetor.template
P
