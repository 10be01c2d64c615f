#!/usr/bin/env bash
# The Android steps Maven lacks, run by the build before compiling:
# AAR classes onto the class paths, aidl, aapt (resource apk and RecyclerView's R),
# a check of the committed R against aapt's ids, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

# AAR classes: main ones into target/classes, test ones into target/test-classes
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res"
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    # the test scope lists the main AARs again
    [ "$scope" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar)
    rm -rf "$target/aar-res/$name" && mkdir -p "$target/aar-res/$name"
    unzip -qo -DD "$aar" -d "$target/aar-res/$name"
    [ -f "$target/aar-res/$name/classes.jar" ] && unzip -qo -DD "$target/aar-res/$name/classes.jar" -d "$out"
  done
done

# aidl: the two interfaces (the parcelable declarations beside them are only read)
aidl_out=$target/generated-sources/aidl
mkdir -p "$aidl_out"
for f in $(grep -l '^interface' -r src/main/aidl); do
  aidl -Isrc/main/aidl -o"$aidl_out" "$f"
done

# aapt: resource apk, with the app's R and RecyclerView's R under target/r (not compiled as is)
recycler_res=$(ls -d "$target"/aar-res/recyclerview-v7-*/res)
rm -rf "$target/r" && mkdir -p "$target/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$recycler_res" -A src/main/assets \
  -I "$framework" --extra-packages android.support.v7.recyclerview \
  -J "$target/r" -F "$target/resources.ap_"
javac -nowarn --release 8 -d "$target/classes" "$target/r/android/support/v7/recyclerview/R.java"

# every id aapt gave must be the one the committed R names
committed=src/main/java/com/brinedor/weather/widget/R.java
generated=$(find "$target/r/com" -name R.java)
# ids are compared within their class: prefix each line with its class name
by_class() { awk '/class [a-z]+ /{c=$5} /int [A-Za-z0-9_]+=0x/{match($0,/[A-Za-z0-9_]+=0x[0-9a-f]+/); print c"."substr($0,RSTART,RLENGTH)}' "$1" | sort -u; }
drift=$(comm -23 <(by_class "$generated") <(by_class "$committed"))
if [ -n "$drift" ]; then
  echo "aapt's ids differ from the committed R.java (pin them in res/values/public.xml):" >&2
  echo "$drift" >&2
  exit 1
fi

# Robolectric reads this from the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
EOF
