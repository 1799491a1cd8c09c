#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources). Arguments: target dir, backend endpoints,
# version name, version code. It
#  1. links into target/kt-src every file of src/main/java except those named in excluded-sources.txt;
#  2. unpacks the classes of each AAR's classes.jar into the output directories;
#  3. copies each unpacked AAR's res/ (target/aar/*) into target/aar-res with the two forms Debian's
#     aapt 10 can't read rewritten (android:lStar lines dropped, <id name=".."/> written as <item type="id">),
#     then runs aapt to make R for the app and every AAR package and the resource package for Robolectric;
#  4. writes ru.talravia.app.BuildConfig;
#  5. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
TARGET="$1"; ENDPOINTS="$2"; VERSION_NAME="$3"; VERSION_CODE="$4"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
GEN="$TARGET/generated-sources/android"

# 1. sources
rm -rf "$TARGET/kt-src"; mkdir -p "$TARGET/kt-src"
{ grep -v '^\s*\(#\|$\)' "$ROOT/excluded-sources.txt" || true; } | sed 's/\s*$//' | sort -u > "$TARGET/excluded.list"
( cd "$ROOT/src/main/java" && find . -name '*.kt' | sed 's|^\./||' | sort ) > "$TARGET/all-sources.list"
comm -23 "$TARGET/all-sources.list" "$TARGET/excluded.list" | while read -r f; do
  mkdir -p "$TARGET/kt-src/$(dirname "$f")"
  ln -s "$ROOT/src/main/java/$f" "$TARGET/kt-src/$f"
done

# 2. library classes: Maven puts no AAR on a class path, so each AAR's classes.jar is unpacked into the
#    output directory (the test AARs' into the test output directory), which is on the class path.
if [ ! -f "$TARGET/aar/.classes-done" ]; then
  for kind in main test; do
    out="$TARGET/classes"; [ "$kind" = test ] && out="$TARGET/test-classes"
    mkdir -p "$out"
    for a in "$TARGET/aar/$kind"/*.aar; do
      d="$TARGET/aar/$kind/$(basename "$a" .aar)"
      rm -rf "$d"; unzip -q -o "$a" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$d" 2>/dev/null || true
      [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    done
  done
  rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"
  touch "$TARGET/aar/.classes-done"
fi

# 3. resources
if [ ! -f "$TARGET/aar-res/.done" ]; then
  rm -rf "$TARGET/aar-res"; mkdir -p "$TARGET/aar-res"
  for d in "$TARGET"/aar/main/*/; do
    name="$(basename "$d")"
    [ -f "$d/AndroidManifest.xml" ] || continue
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      cp -r "$d/res" "$TARGET/aar-res/$name"
      find "$TARGET/aar-res/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      echo "$pkg" >> "$TARGET/aar-res/packages.txt"
    fi
  done
  touch "$TARGET/aar-res/.done"
fi
rm -rf "$GEN"; mkdir -p "$GEN" "$TARGET/assets"
RES_ARGS=(-S "$ROOT/src/main/res")
for d in "$TARGET"/aar-res/*/; do RES_ARGS+=(-S "$d"); done
EXTRA="$(sort -u "$TARGET/aar-res/packages.txt" | grep -v '^ru\.talravia\.app$' | paste -sd: -)"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$GEN" -M "$ROOT/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" -A "$TARGET/assets" -I "$FRAMEWORK_RES" -F "$TARGET/resources.ap_" --extra-packages "$EXTRA"

# 4. BuildConfig
mkdir -p "$GEN/ru/talravia/app"
cat > "$GEN/ru/talravia/app/BuildConfig.java" <<JAVA
package ru.talravia.app;

/** Made by scripts/prepare.sh. The backend endpoints can be set at run time by -Dtalravia.backend.endpoints. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String VERSION_NAME = "$VERSION_NAME";
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String TALRAVIA_BACKEND_ENDPOINTS =
      System.getProperty("talravia.backend.endpoints", "$ENDPOINTS");

  private BuildConfig() {}
}
JAVA

# 5. Robolectric's view of the resources
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$TARGET/aar-res
android_merged_assets=$TARGET/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=ru.talravia.app
PROPS
