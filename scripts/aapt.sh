#!/usr/bin/env bash
# Build step (called by pom.xml at generate-sources): unpacks the AARs, puts the classes of each on the
# class path, runs Debian's aapt for R (the app's and each library's) and the resource apk, and
# writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-$PWD/target}"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aar/*.aar $T/aar-test/*.aar; do
    [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
# Debian's aapt knows <item type="id"> but not the newer <id> tag.
find $T/aar -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
for d in $T/aar/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes ; done
    # The old support library (for uCrop) brings its classes and R; androidx's resources serve it.
    case "$d" in */*-24.2.0/) ;; *) [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res") ;; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# A stand-in in stubs/ replaces the library class of the same name (javac then compiles it again).
(cd stubs && find . -name '*.java') | while read -r j; do rm -f "$T/classes/${j%.java}.class" "$T/classes/${j%.java}"\$*.class; done
for d in $T/aar-test/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    "${res[@]}" -A src/main/assets -I $FW --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.telrobex.marksix
PROPS
