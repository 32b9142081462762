#!/bin/sh
# Puts the AARs' classes on the class path and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd target
res= pkgs=
mkdir -p aar generated-sources/r
for aar in aars/*/*.aar; do
  d=aar/$(basename "$aar" .aar) out=classes
  case $aar in aars/test/*) out=test-classes ;; esac
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ -s "$d/R.txt" ] && [ $out = classes ]; then
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
