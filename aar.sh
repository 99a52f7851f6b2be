#!/bin/bash
# Links the app's resources with those of its AAR libraries through aapt, and puts the libraries'
# classes where Maven's class paths see them: runtime AARs in target/classes, test-only ones in
# target/test-classes.
set -e
T=$1
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=""; PKGS=""
for f in $T/aar-test/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n; mkdir -p $d; unzip -qo $f -d $d
  out=$T/test-classes; [ -f $T/aar-main/$n.aar ] && out=$T/classes
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out
  if [ -f $T/aar-main/$n.aar ] && [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PKGS#:}
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' $T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
