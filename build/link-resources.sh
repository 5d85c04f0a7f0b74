#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes, their resources are linked with the app's by Debian's aapt into R.java and
# target/resources.ap_ (read by Robolectric).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res && mkdir -p $T/aar-res $T/classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ]; then
        # aapt2's short form of an id; Debian's aapt reads only the item form.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -m -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} -F $T/resources.ap_
