#!/bin/sh
# Starts the remote connector in the background with this folder as working directory (bin/ beside
# conf/ and lib/): the configuration comes from ../conf/remote_conf.xml, uploaded jars go to
# ../lib/new. The connector runs this script again on /rc/restart and after /rc/updateJars
# (system property inubit.startScript). Options are passed on, e.g. -port 8686.
cd "$(dirname "$0")" || exit 1
nohup java -Dinubit.startScript="$(pwd)/start.sh" -jar ../target/021_solnotor-1.0.jar "$@" >> connector.log 2>&1 &
echo "Remote connector started (pid $!), log: $(pwd)/connector.log"
