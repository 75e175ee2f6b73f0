#!/usr/bin/env bash
# Android libraries and resources for the Maven build: unpacks the AARs; Debian's aapt (1) links the app's res with the res of the
# unpacked AARs (target/aar/*/res), writes R.java for the app and each library package, and the
# resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$base/target
aapt_res=$target/aar-res
rm -rf "$aapt_res" "$target/generated-sources/r"; mkdir -p "$aapt_res" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

# Each AAR: its classes go on the class path (target/classes, or target/test-classes for the test
# AAR), its res/ and manifest beside it for aapt.
for file in "$target"/aar/*.aar; do
  name=$(basename "$file" .aar)
  dir=$target/aar/$name
  [ -f "$dir/AndroidManifest.xml" ] && [ "$dir" -nt "$file" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$file" -d "$dir"
  classes=$target/classes
  [ "$name" = monitor ] && classes=$target/test-classes
  mkdir -p "$classes"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  touch "$dir"
done

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
  name=$(basename "$aar")
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$aar/res" ] || continue
  packages+=("$pkg")
  cp -r "$aar/res" "$aapt_res/$name"
  # aapt 1 reads an older resource dialect than the libraries are written in.
  [ "$name" = core-splashscreen ] && rm -rf "$aapt_res/$name/values-v31"
  find "$aapt_res/$name" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
     s/<attr (?:format="[^"]*"\s+)?name="(android:[^"]*)"(?:\s+format="[^"]*")?\s*\/>/<attr name="$1"\/>/g' {} +
  find "$aapt_res/$name" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  res_args+=(-S "$aapt_res/$name")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The libraries' R classes go apart: javac compiles them, and kotlinc, which reads Java sources
# for its own use, sees only the app's R (library packages among Java sources hide the nested
# classes of the same libraries' jars from it).
rm -rf "$target/generated-sources/r-lib"; mkdir -p "$target/generated-sources/r-lib"
(cd "$target/generated-sources/r" && find . -name R.java ! -path './com/pribenia/*' | while read -r f; do
  mkdir -p "../r-lib/$(dirname "$f")"; mv "$f" "../r-lib/$f"; done)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.pribenia.codee.maker
PROPS
