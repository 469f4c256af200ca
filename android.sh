#!/bin/bash
# Android glue for the Maven build, run in generate-sources after dependency:copy-dependencies
# has put every AAR under target/aar/<scope>/.
# Needs (Debian): apt-get install aapt android-framework-res unzip  (+ a JDK for javac)
#  1. unzips each AAR; its classes.jar and libs/*.jar go into target/classes (test-scoped AARs:
#     target/test-classes), the only way to put them on kotlin-maven-plugin's class path;
#  2. aapt compiles the app's res/ and every main AAR's res/ into target/resources.ap_ (the APK
#     Robolectric loads) and writes R.java for the app and each AAR package (same ids);
#  3. compiles the R classes into target/classes;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
# everything below is rebuilt on every run (kotlinc recompiles everything anyway): no stale classes
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case "$aar" in */test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  case "$aar" in */test/*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither the <id name="x"/> short form that AGP writes into AARs, nor
    # android:lStar (API 31; framework-res.apk is API 29): a local attr android_lStar keeps the
    # R.styleable.ColorStateListItem_android_lStar field that androidx.core reads.
    sed -i -e 's|<id name=|<item type="id" name=|' \
           -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
           "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # the AAR has resources: its package needs an R class
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-manifest"
# Robolectric takes the components from the APK's manifest: the app's, plus the host activity of
# createComposeRule() (what androidx.compose.ui:ui-test-manifest would merge in)
sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>|' \
  src/main/AndroidManifest.xml > "$T/test-manifest/AndroidManifest.xml"
# the manifest's package is the application id; R stays in the code's namespace
aapt package -f -m --auto-add-overlay --non-constant-id --custom-package today.betters.artofgoodlife \
  -M "$T/test-manifest/AndroidManifest.xml" -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$T/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=today.betters.artofgoodlife
PROPS
