#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs onto the class path,
# copies the sources that are in the build (src/main/java less not-yet-compiling.txt),
# and runs aapt over the app's and the AARs' resources to make R and the .ap_ for Robolectric.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk

# 1. The sources in the build.
rm -rf "$t/src-included"; mkdir -p "$t/src-included"
(cd "$root/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./|src/main/java/|' \
  | grep -vxF -f <(grep -v '^#' "$root/not-yet-compiling.txt" | sed '/^$/d'; echo '//none') \
  | sed 's|^src/main/java/||' | tar -cf - -T - ) | tar -xf - -C "$t/src-included"

# 2. AARs: unpack each, put its jars' classes on the class path, fix its res for aapt 1.
unpack() { # scope classes-dir
  local n d
  for aar in "$t/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$t/aar-unpacked/$n
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      if [ -d "$d/res" ]; then
        # Layouts for API 31+ (Glance's widget layouts, named in its R) move to -v29, which aapt 1 knows.
        for v in "$d"/res/layout-v3[1-9]; do [ -d "$v" ] && mkdir -p "$d/res/layout-v29" && mv -f "$v"/* "$d/res/layout-v29/"; done
        find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[1-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
      fi
    fi
    mkdir -p "$2"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && { unzip -q -o "$j" -d "$2"; }
    done
    echo "$d"
  done
}
unpack main "$t/classes" > "$t/aar-main.txt"
unpack test "$t/test-classes" > /dev/null

# 3. aapt: R for the app and for each library package that has resources, and the .ap_.
args=(); pkgs=()
[ -d "$root/src/main/res" ] && args+=(-S "$root/src/main/res")
while read -r d; do
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < "$t/aar-main.txt"
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$fw" -F "$t/app.ap_"

# 4. Robolectric's binary resources.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.ixledor
P
