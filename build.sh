#!/bin/sh
# Puts each AAR's classes where Maven looks for its jar, links all resources with aapt, runs mvn test.
set -e
mkdir -p target
until mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp >target/log; do
  grep -o 'resolved: .*' target/log | grep -o '[a-z0-9.-]*:[a-z0-9.-]*:jar:[^ ,:]*' | sort -u >target/miss
  [ -s target/miss ] || { cat target/log; exit 1; }
  while IFS=: read g a t v; do
    (cd / && mvn -q dependency:get -Dartifact=$g:$a:$v:aar -Dtransitive=false)
    f=~/.m2/repository/$(echo $g | tr . /)/$a/$v/$a-$v
    unzip -p $f.aar classes.jar >$f.jar
  done <target/miss
done
rm -rf target/aar target/gen target/r
mkdir -p target/aar target/gen target/r/com/android/tools
S= P=
for j in $(tr : ' ' <target/cp); do
  [ -f ${j%.jar}.aar ] || continue
  d=target/aar/${j##*/}
  unzip -qo ${j%.jar}.aar 'res/*' AndroidManifest.xml -d $d || true
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
  [ -d $d/res ] && S="$S -S $d/res"
done
find target/aar -name '*.xml' | xargs sed -i -e 's/<id /<item type="id" /g' -e '/android:lStar/d'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -F target/r/app.apk -J target/gen
javac -d target/r $(find target/gen -name R.java ! -path '*mivavel*')
echo "android_resource_apk=$PWD/target/r/app.apk" >target/r/com/android/tools/test_config.properties
mvn -B test "$@"
