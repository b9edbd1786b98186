#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, or target/test-classes for the AARs only tests need) and runs Debian's aapt
# over the app's res and theirs: it writes R for the manifest package and every extra package,
# and the resource package target/app.ap_ that Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
packages=com.cyritor.sunshi.takemything
res_args=(-S src/main/res)
for aar in "$T"/aars/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  case "$name" in monitor|espresso-*|core-*test*) out="$T/test-classes";; *) out="$T/classes";; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/aar-res/$name"
    # aapt v1 knows neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[^/>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#android:lStar#android:fontVariationSettings#g' {} +
    res_args+=(-S "$T/aar-res/$name")
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${res_args[@]}" --extra-packages "$packages" -F "$T/app.ap_"
find "$T/generated-sources/r" -name R.java -exec sed -i \
  's/ColorStateListItem_android_fontVariationSettings/ColorStateListItem_android_lStar/g' {} +
