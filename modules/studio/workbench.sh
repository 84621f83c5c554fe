#!/bin/bash
# Starts the studio in an Eclipse 4.30 workbench on a virtual display (Xvfb, display :${WB_DISPLAY:-77}).
# Usage (from anywhere): modules/studio/workbench.sh [workspace folder]   (default: /tmp/studio-workspace)
# The bundles come from Maven Central (profile "workbench" of modules/studio/pom.xml); this script lays out the
# studio bundle (org.jbpm.gd.jpdl, its libraries under lib/) and the designer stand-in (org.jbpm.gd.common) as folder
# bundles, wraps the plain jars of the CSS engine and of JXPath as bundles, lays out the 2007 WST jars without their
# Eclipse 3.3 version bounds, writes configuration/config.ini and starts Equinox (its log goes to the console).
# Needs: Java 17, Maven, xvfb and libgtk-3-0 (apt-get install xvfb libgtk-3-0), unless DISPLAY is set.
# Environment: BUILD_SUFFIX (build folder suffix, as -Dbuild.suffix), WB_DISPLAY, WB_NO_BUILD=1 (skip Maven).
set -e
cd "$(dirname "$0")/../.."
ROOT=$(pwd)
SUFFIX=${BUILD_SUFFIX-}
WORKSPACE=${1:-/tmp/studio-workspace}
DISPLAY_NUMBER=${WB_DISPLAY:-77}
W=$ROOT/modules/studio/target$SUFFIX/workbench
if [ -z "$WB_NO_BUILD" ]; then
  rm -rf "$W"
  mvn -B -q package -Pworkbench -pl modules/studio,modules/debugger -am -DskipTests -Dbuild.suffix="$SUFFIX"
fi
rm -rf "$W/bundles" "$W/configuration"
mkdir -p "$W/bundles" "$W/configuration"

# writes a manifest header, folded at 70 bytes as the jar format asks
header() {
  echo "$1: $2" | fold -w 70 | sed '2,$s/^/ /'
}

# the studio: its classes, with its own libraries under lib/ on its Bundle-ClassPath
S=$W/bundles/org.jbpm.gd.jpdl
cp -r "$ROOT/modules/studio/target$SUFFIX/classes" "$S"
cp -r "$W/lib" "$S/lib"
LIBS=$(cd "$S" && ls lib/*.jar | tr '\n' ',' | sed 's/,$//')
# the workflow engine's JPF descriptor, which the studio reads as /plugin.xml: first on the class path, ahead of the
# bundle's own (Eclipse) plugin.xml
(cd "$ROOT/030_studio/src/main/jpf" && jar cf "$S/lib/jpf-workflow.jar" plugin.xml)
grep -v '^Bundle-ClassPath:' "$S/META-INF/MANIFEST.MF" | sed '/^$/d' > "$S/META-INF/MANIFEST.tmp"
header Bundle-ClassPath "lib/jpf-workflow.jar,.,$LIBS" >> "$S/META-INF/MANIFEST.tmp"
mv "$S/META-INF/MANIFEST.tmp" "$S/META-INF/MANIFEST.MF"

# the designer stand-in
cp -r "$ROOT/stubs/jbpm-gd/target$SUFFIX/classes" "$W/bundles/org.jbpm.gd.common"

# the template debugger (028), when modules/debugger is built: its classes with its plugin.xml, manifest and icons
D=$ROOT/modules/debugger/target$SUFFIX/classes
if [ -d "$D" ]; then
  B=$W/bundles/com.sysavio.watchpoint.studio.debugger
  cp -r "$D" "$B"
  cp -r "$ROOT/028_studio/plugin.xml" "$ROOT/028_studio/META-INF" "$ROOT/028_studio/icons" "$B/"
  # its libraries and the engine stand-ins under lib/ (the simulator runs on the bundle folder and lib/*.jar); the
  # sibling modules resolve in the reactor (-am, compiled), each module copies its own libraries and the debugger's,
  # copied last, replace theirs (one file per groupId.artifactId)
  mvn -B -q compile dependency:copy-dependencies -pl modules/debugger -am -Dbuild.suffix="$SUFFIX" -DincludeScope=runtime \
    -Dmdep.stripVersion=true -Dmdep.prependGroupId=true \
    -DexcludeGroupIds=org.eclipse.platform,org.eclipse.jdt,org.eclipse,org.osgi,xml-apis,com.sysavio.watchpoint -DoutputDirectory="$B/lib"
  for m in stubs modules/workflow; do (cd "$ROOT/$m/target$SUFFIX/classes" && jar cf "$B/lib/$(basename $m).jar" .); done
  grep -v '^Bundle-ClassPath:' "$B/META-INF/MANIFEST.MF" | sed '/^$/d' > "$B/META-INF/MANIFEST.tmp"
  header Bundle-ClassPath ".,$(cd "$B" && ls lib/*.jar | tr '\n' ',' | sed 's/,$//')" >> "$B/META-INF/MANIFEST.tmp"
  mv "$B/META-INF/MANIFEST.tmp" "$B/META-INF/MANIFEST.MF"
fi

# plain jars (no OSGi headers on Maven Central) wrapped as one bundle: wrap NAME VERSION JAR...
wrap() {
  local name=$1 version=$2 dir=$W/bundles/$1
  shift 2
  mkdir -p "$dir/META-INF"
  for j in "$@"; do cp "$W/batik/$j" "$dir/"; done
  local packages=$(for j in "$@"; do unzip -Z1 "$dir/$j" | grep '\.class$' | sed 's|/[^/]*$||'; done | sort -u | tr / . \
    | sed -e 's/^\(org\.w3c\..*\)$/\1;version="1.3.0"/' -e "/version=/!s/\$/;version=\"$version\"/" | tr '\n' ',' | sed 's/,$//')
  {
    echo "Manifest-Version: 1.0"
    echo "Bundle-ManifestVersion: 2"
    echo "Bundle-SymbolicName: $name"
    echo "Bundle-Version: $version"
    header Bundle-ClassPath "$(echo "$@" | tr ' ' ',')"
    header Export-Package "$packages"
  } > "$dir/META-INF/MANIFEST.MF"
}
cd "$W/batik"
wrap org.apache.batik.css 1.17.0 $(ls batik-*.jar xmlgraphics-commons-*.jar xml-apis-ext-*.jar commons-logging-*.jar)
wrap org.apache.commons.jxpath 1.3.0 $(ls commons-jxpath-*.jar)
wrap org.apache.xerces 2.12.2 $(ls xercesImpl-*.jar)
echo "DynamicImport-Package: *" >> "$W/bundles/org.apache.xerces/META-INF/MANIFEST.MF"
cd "$ROOT"

# the 2007 WST (and JEM) jars ask for Eclipse 3.3-era versions of EMF, ICU and the platform: laid out as folder bundles without version bounds
WST="core-1.* uriresolver-* validation-1.* frameworks-1.* environment-1.* util-2.0.1-*"
for j in $(cd "$W/plugins" && ls $WST | sed "s|^|$W/plugins/|"); do
  dir=$W/bundles/$(basename "$j" .jar)
  mkdir -p "$dir" && (cd "$dir" && unzip -q "$j")
  sed -e ':a;N;$!ba;s/\r//g;s/\n //g' "$dir/META-INF/MANIFEST.MF" | sed 's/;bundle-version="[^"]*"//g' \
    | while IFS= read -r line; do if [ -n "$line" ]; then echo "$line" | fold -w 70 | sed '2,$s/^/ /'; fi; done > "$dir/META-INF/MANIFEST.tmp"
  mv "$dir/META-INF/MANIFEST.tmp" "$dir/META-INF/MANIFEST.MF"
  rm -f "$dir"/META-INF/*.SF "$dir"/META-INF/*.RSA "$dir"/META-INF/*.DSA
done

# config.ini: every bundle, the runtime's services started at level 2
BUNDLES=""
for f in "$W"/plugins/*.jar "$W"/bundles/*; do
  case $(basename "$f") in
    org.eclipse.osgi-*|core-1.*.jar|uriresolver-*.jar|validation-1.*.jar|frameworks-1.*.jar|environment-1.*.jar|util-2.0.1-*.jar) continue ;;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    *) start="" ;;
  esac
  BUNDLES="$BUNDLES,reference:file:$f$start"
done
cat > "$W/configuration/config.ini" <<EOF
osgi.bundles=${BUNDLES#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.instance.area.default=$WORKSPACE
EOF

if [ -z "$DISPLAY" ]; then
  Xvfb ":$DISPLAY_NUMBER" -screen 0 1280x1024x24 -nolisten tcp > "$W/xvfb.log" 2>&1 &
  XVFB=$!
  trap 'kill $XVFB' EXIT
  export DISPLAY=":$DISPLAY_NUMBER"
  for i in $(seq 20); do [ -e "/tmp/.X11-unix/X$DISPLAY_NUMBER" ] && break; sleep 0.5; done
fi
echo "workbench on display $DISPLAY, workspace $WORKSPACE (log: $WORKSPACE/.metadata/.log)"
java -Dosgi.requiredJavaVersion=17 -Xmx1g -jar "$W"/plugins/org.eclipse.osgi-*.jar \
  -configuration "$W/configuration" -data "$WORKSPACE" -consoleLog
