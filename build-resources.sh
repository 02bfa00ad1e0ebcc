#!/usr/bin/env bash
# Resource step, run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin
# copied to target/aar, compiles src/main/res with them through Debian's aapt into
# target/resources.ap_, writes the libraries' R classes and Robolectric's test_config.properties.
# The committed app R.java stays the app's R: its ids are pinned by a generated public.xml.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
out=target
rm -rf "$out/aar-unpacked" "$out/public-res" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/public-res/values" "$out/generated-sources/r" \
    "$out/classes" "$out/test-classes/com/android/tools"

resdirs=() packages=()
for aar in "$out"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir="$out/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    # The library classes go beside the app's (test-scope ones beside the tests').
    classes="$out/classes"
    [ "$scope" = test ] && classes="$out/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ]; then
        # aapt v1 reads <item type="id" .../> but not the short <id .../> form.
        find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
        resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ "$pkg" != androidx.appcompat ] && packages+=("$pkg")
    fi
done

# Pin every id of the committed R.java, so that the numbers in the code keep their values.
awk '
    /static final class/ { type = $5 }
    /static final int/ {
        name = $5; id = $7; sub(/;/, "", id)
        if (type == "style") gsub(/_/, ".", name)
        if (type == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", name
        printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id
    }
    BEGIN { print "<resources>" } END { print "</resources>" }
' src/main/java/jp/norroza/onetoncnttowpointcheck/R.java > "$out/public-res/values/public.xml"

# The app's own R is committed, so aapt writes its main R class for androidx.appcompat instead.
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S "$out/public-res" "${resdirs[@]}" \
    --custom-package androidx.appcompat \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_" -J "$out/generated-sources/r"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_custom_package=jp.norroza.onetoncnttowpointcheck
EOF
