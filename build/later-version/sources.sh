#!/bin/bash
# The later version's build: unpacks the classes of the AARs that maven-dependency-plugin copied
# (the compilers read classes.jar, not the AAR) and copies the files that later-version-files.tsv
# marks "built" out of src/main/java, so that only those are compiled, and has Debian's aapt make
# the R of de.talnolor.android from res/ beside this script.
set -e
cd "$(dirname "$0")/../.."
T=target/later-version
rm -rf $T/src
mkdir -p $T/src $T/classes $T/aar-x
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
                # Kotlin finds top-level functions through META-INF/*.kotlin_module: keep each AAR's
                # under a name of its own (two AARs may both have a runtime_release.kotlin_module)
                unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$d/kotlin" 2>/dev/null || true
                for m in "$d"/kotlin/META-INF/*.kotlin_module; do
                    if [ -f "$m" ]; then
                        mkdir -p $T/classes/META-INF
                        cp "$m" "$T/classes/META-INF/$(basename "$d")-$(basename "$m")"
                    fi
                done
            fi
        done
    fi
done
awk -F'\t' '$2 == "built" {print $1}' later-version-files.tsv | while read -r f; do
    mkdir -p "$T/src/$(dirname "$f")"
    cp "src/main/java/$f" "$T/src/$f"
done
aapt package -f -m -M build/later-version/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S build/later-version/res -J $T/src
