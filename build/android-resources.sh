#!/bin/bash
# Unpacks the AARs Maven copied into target/aar-files, puts their classes on the class path (target/classes, or
# target/test-classes for test-only ones) and makes R for the app and every AAR with resources in one aapt run.
set -e
FRAMEWORK_RES=$1
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/generated-sources/r $T/classes $T/test-classes/com/android/tools src/main/assets
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for f in $T/aar-files/$scope/*.aar; do
        n=$(basename "$f" .aar)
        [ $scope = test ] && [ -d $T/aars/$n ] && continue
        mkdir -p $T/aars/$n && unzip -qo "$f" -d $T/aars/$n
        for j in $T/aars/$n/classes.jar $T/aars/$n/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
        done
        [ $scope = test ] && rm -rf $T/aars/$n/res
    done
done
res=() pkgs=()
for d in $T/aars/*; do
    [ -d $d/res ] && res+=(-S $d/res)
    if [ -s $d/R.txt ]; then pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" -A src/main/assets -I "$FRAMEWORK_RES" ${extra:+--extra-packages $extra} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.telrania.coupleSelfie
PROPS
