-- Alerts shipped with the app; the build makes assets/data/alert.jet from it with sqlite3.
-- alert is read by position in Data/AlertData.java; an alert shows while starttime <= now < endtime.
CREATE TABLE alert(confid TEXT, mediaid TEXT, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT,
	mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, color TEXT, width TEXT, height TEXT, usertype TEXT, device TEXT);
INSERT INTO alert VALUES
('sages16','1','Registration open','2016-01-01 00:00:00','2030-12-31 23:59:00','Registration is open daily from 7am in the main lobby.','alert','','','',1,'FFFFFF','320','80','',''),
('sages16','2','Exhibit Hall','2016-01-01 00:00:00','2030-12-31 23:59:00','The exhibit hall is open 10am to 4pm.','alert','urn:norbera:all:mapview:map:Exhibit Hall','','',2,'FFFFFF','320','80','','');
CREATE TABLE alert_version(version TEXT);
INSERT INTO alert_version VALUES ('1');
