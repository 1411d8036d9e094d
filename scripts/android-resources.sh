#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin does with AARs (run by exec-maven-plugin in generate-sources):
#  - unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, or target/test-classes for the AARs
#    only the tests need;
#  - links the app's res with every AAR's res by Debian's aapt (v1) against framework-res.apk, giving
#    target/android/resources.ap_, the app's R.java and R.txt;
#  - writes each library's R.java (its own symbols, with the values the link gave them);
#  - tells Robolectric where the manifest and the resource apk are (test_config.properties).
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")/.."

PKG=com.seldavik.quotationpro
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUT=target/android          # aars-main.txt and aars-test.txt come from maven-dependency-plugin
GEN=target/generated-sources/r

rm -rf "$OUT/aars" "$OUT/r" "$GEN"
mkdir -p "$OUT/aars" "$OUT/r" "$GEN" target/classes target/test-classes/com/android/tools

main_aars=$(tr ':' '\n' < "$OUT/aars-main.txt")
res_dirs=(-S src/main/res)
for aar in $(tr ':' '\n' < "$OUT/aars-test.txt"); do
  dir="$OUT/aars/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest=target/classes
  grep -qxF "$aar" <<< "$main_aars" || dest=target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ -d "$dir/res" ]; then
    # The AAR res is written for aapt2; aapt v1 wants <item type="id">, no format on re-declared android:
    # attrs, and "@+id/" where a layout names an id before it is declared.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then   # collected per library package ($OUT/r/<package>)
    cat "$dir/R.txt" >> "$OUT/r/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# framework-res.apk is API 29: aapt gets the manifest without the API 33 attribute it can't resolve.
sed -E 's/[[:space:]]*android:enableOnBackInvokedCallback="[^"]*"//' src/main/AndroidManifest.xml > "$OUT/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" -I "$FRAMEWORK" "${res_dirs[@]}" "${assets[@]}" \
  --custom-package "$PKG" --output-text-symbols "$OUT" -J "$GEN" -F "$OUT/resources.ap_"

# One R.java per library package: the library's symbols (its R.txt), the values from the app's R.txt.
# An AAR's R.txt also names the symbols of the versions it was built against; those no longer there are left out.
for symbols in "$OUT"/r/*; do
  lib_pkg=$(basename "$symbols")
  if [ "$lib_pkg" = "$PKG" ]; then continue; fi
  mkdir -p "$GEN/${lib_pkg//.//}"
  sort -u -k2,3 "$symbols" | awk -v pkg="$lib_pkg" '
    NR == FNR { key = $1 " " $2 " " $3; $1 = $2 = $3 = ""; value[key] = substr($0, 4); next }
    FNR == 1  { print "package " pkg ";\n\npublic final class R {" }
    { key = $1 " " $2 " " $3
      if (!(key in value)) next
      if ($2 != type) { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
      print "    public static final " $1 " " $3 " = " value[key] ";" }
    END { if (type != "") print "  }"; print "}" }
  ' "$OUT/R.txt" - > "$GEN/${lib_pkg//.//}/R.java"
done

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$OUT/resources.ap_
android_custom_package=$PKG
EOF
