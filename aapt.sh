#!/usr/bin/env bash
# Unzips each AAR's classes into the compile (or test) output and links src/main/res with every
# AAR's res/ through Debian's aapt: R.java for the app and each library, and the resource package
# that Robolectric loads (target/resources.ap_).
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
packages=() res=()
for f in $t/aars/test/*.aar; do
    n=$(basename "$f" .aar) d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    out=$t/test-classes
    [ -f "$t/aars/main/$n.aar" ] && out=$t/classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
    [ "$out" = $t/classes ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
        # aapt 10 knows no <id name="..."/>, the short form aapt2 accepts.
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$d/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
