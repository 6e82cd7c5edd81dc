#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin). Prepares what kotlinc, javac and Robolectric need:
#  ($1 is the build directory, target/ unless the build.dir property says otherwise)
#  1. target/sources: src/main/java less the files the pom's excluded.sources names ($2);
#  2. every AAR in target/aar: its classes into target/classes, its res/ (with the fixes aapt 1 needs) aside;
#  3. Java from the project's .aidl files (Debian's aidl);
#  4. the assets, the AARs' ones (iconify's font) and pdf.js (from its WebJar) for the PDF reader's viewer page;
#     R.java for the app, its modules and every AAR, and the resources apk (Debian's aapt, API 29);
#  5. test_config.properties, which tells Robolectric where the manifest and the resources apk are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$1
shift
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/aidl"

rm -rf "$t/sources" && mkdir -p "$t/sources"
cp -r "$root/src/main/java/." "$t/sources/"
while read -r f; do [ -n "$f" ] && rm -f "$t/sources/$f"; done <<< "${1:-}"

packages="com.draledex:com.draledex.belvonex:com.draledex.module_features_base:com.draledex.module_presentation_base"
resdirs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$t/aar-x/$name"
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x" && mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*'; done
    # The support library's resources stand in androidx.core too: its classes alone are taken.
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && [[ "$name" != support-* ]]; then
      cp -r "$x/res" "$x/res-fixed"
      find "$x/res-fixed" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' \
        -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
      find "$x/res-fixed" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    touch "$x/.done"
  fi
  # Kotlin finds an AAR's top-level functions (fragment-ktx viewModels, progressbutton...) through its .kotlin_module.
  if [ -f "$x/classes.jar" ]; then unzip -q -o "$x/classes.jar" 'META-INF/*.kotlin_module' -d "$t/classes" 2>/dev/null || true; fi
  if [ -d "$x/res-fixed" ]; then
    resdirs+=(-S "$x/res-fixed")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done

aidls=$(find "$root/src/main/aidl" -name '*.aidl' 2>/dev/null || true)
for f in $aidls; do aidl -I"$root/src/main/aidl" -o"$t/generated-sources/aidl" "$f"; done

rm -rf "$t/assets" && mkdir -p "$t/assets/pdfjs/build"
cp -r "$root/src/main/assets/." "$t/assets/"
for a in "$t"/aar-x/*/assets; do [ -d "$a" ] && cp -r "$a/." "$t/assets/"; done
unzip -q -o -j "$t"/webjars/pdfjs-dist-*.jar '*/legacy/build/pdf.min.js' '*/legacy/build/pdf.worker.min.js' -d "$t/assets/pdfjs/build"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -F "$t/resources.apk" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${resdirs[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.studilib
PROPS
