#!/bin/sh
# Unpacks the AARs in target/aar (classes into target/classes); aapt makes R (target/r) for the
# app and each library, and the resource table target/resources.ap_.
set -e
cd target
rm -rf aars r
mkdir -p classes r
res=
pkgs=
for aar in aar/*.aar; do
  dir=aars/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res="$res -S $dir/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages "${pkgs#:}"
