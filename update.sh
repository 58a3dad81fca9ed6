#!/bin/sh
# Started by the agent (AskForTasks) with Runtime.exec and no redirected streams; the agent exits
# 10 s later. So the updater is detached (setsid, nohup) and writes to log/update.log. It waits 30 s
# for the agent to end, unzips tmp/up.zip over the install and starts the agent again with start.sh.
cd "$(dirname "$0")"
mkdir -p log
setsid nohup java -cp "tmp/*" com.pt.upgrade.Upgrader -p tmp -f up.zip -s ./start.sh -w 30 >>log/update.log 2>&1 </dev/null &
