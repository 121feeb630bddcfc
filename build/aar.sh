#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that maven-dependency-plugin copied:
# each classes.jar goes to target/classes (main AARs) or target/test-classes (test AARs), and
# Debian's aapt makes R and the resource package that Robolectric loads from the app's resources
# and the main AARs' ones, with an R for each AAR's package.
# Usage: aar.sh <folder with main/ and test/ AARs> <target folder>
set -euo pipefail
aar_dir=$1
target=$2
extra_packages=in.dortarix.godel
resources=(-S src/main/res)
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$aar_dir/$kind"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$classes"
        fi
        [ "$kind" = main ] || continue
        package=$(grep -o -m 1 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d '"' -f 2)
        extra_packages=$extra_packages:$package
        # support-compat 28 and androidx.core define the same attrs with other formats: aapt takes
        # androidx.core's only, and still makes android.support.compat.R with the same names.
        case "$(basename "$aar")" in support-compat-*) continue ;; esac
        if [ -d "$dir/res" ]; then
            resources+=(-S "$dir/res")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra_packages" \
    -F "$target/resources.ap_"
