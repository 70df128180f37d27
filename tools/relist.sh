#!/usr/bin/env bash
# Shrinks not-yet-compiling.txt: puts every listed file back into the build, then leaves out again
# each one that fails to compile (and each one that then fails through it) until the rest compiles.
# A file that the first commit doesn't hold must compile: the script stops if one fails.
set -uo pipefail
cd "$(dirname "$0")/.."
first=ce57c7c
list=not-yet-compiling.txt
old=$(grep -v '^#' $list)
mkdir -p target; cp $list target/relist.orig
fail() { cp target/relist.orig $list; exit 1; }   # a failed run leaves the list as it was
# Left out for good: Room generates WhoopDatabase_Impl; AppearanceModeLabel, the strap toggles (X.kt / X.2.kt), BackupSyncItemContent and DoubleTapActionSelect stand twice, the build takes one copy.
keep="src/main/java/com/ixledor/data/WhoopDatabase_Impl.java src/main/java/com/ixledor/ui/AppearanceModeLabel.2.kt src/main/java/com/ixledor/ui/DoubleTapActionSelect.kt src/main/java/com/ixledor/ui/BroadcastHrToggle.kt src/main/java/com/ixledor/ui/DeepDataDisableButton.kt src/main/java/com/ixledor/ui/DeepDataToggle.kt src/main/java/com/ixledor/ui/DisableWhoop5DeepData.kt src/main/java/com/ixledor/ui/EcgRawDataToggle.kt src/main/java/com/ixledor/ui/ExplicitBondToggle.kt src/main/java/com/ixledor/ui/UnbondedOffloadToggle.kt src/main/java/com/ixledor/ui/BackupSyncItemContent.kt"
{ head -1 $list; printf '%s\n' $keep; } > $list.new
cp $list.new $list
for i in $(seq 1 30); do
  if mvn -o -q -B compile -Dkapt.phase=none > target/relist.log 2>&1; then break; fi
  bad=$(grep -oE "^\[ERROR\] (file://)?$PWD/target/src-included/[^:]+" target/relist.log | sed 's#.*src-included/#src/main/java/#' | sort -u)
  [ -n "$bad" ] || { echo "relist: build fails outside the sources, see target/relist.log"; fail; }
  for f in $bad; do
    git cat-file -e "$first:$f" 2>/dev/null || { echo "relist: new file fails: $f (target/relist.log)"; grep -F "${f#src/main/java/}" target/relist.log | head -20; fail; }
    grep -qxF "$f" <<<"$old" || { echo "relist: $f left the list before and fails now (target/relist.log)"; grep -F "${f#src/main/java/}" target/relist.log | head -20; fail; }
  done
  echo "$bad" >> $list
  echo "relist: round $i, $(echo "$bad" | wc -l) files out"
done
{ head -1 $list; grep -v '^#' $list | sort -u; } > $list.new && mv $list.new $list
echo "relist: $(grep -vc '^#' $list) files left on the list (was $(echo "$old" | wc -l))"
