@echo off
rem Started by the agent (AskForTasks), which exits 10 s later: the updater runs on its own and
rem writes to log\update.log. It waits 30 s for the agent to end, unzips tmp\up.zip over the install
rem and starts the agent again with start.bat.
cd /d "%~dp0"
if not exist log mkdir log
start "" /b java -cp "tmp\*" com.pt.upgrade.Upgrader -p tmp -f up.zip -s start.bat -w 30 >>log\update.log 2>&1 <nul
