#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then makes R.java for the app and every AAR, and the compiled
# resource table, with Debian's aapt. Arguments: the AAR folder (absolute), the R source folder,
# the .ap_ to write.
set -euo pipefail
aars=$1 rdir=$2 out=$3
cd "$(dirname "$0")/.."
res=() packages=()
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
        # aapt 1 does not know the <id name="x"/> tag that some AARs use.
        [ -f "$aar/res/values/values.xml" ] &&
            sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$aar/res/values/values.xml"
    fi
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done
mkdir -p "$rdir"
aapt package -f -m -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out"
