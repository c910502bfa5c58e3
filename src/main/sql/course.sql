-- Event database of SAGES 2016 (confid 'sages16'); the build makes assets/data/course_0.jet from it
-- with sqlite3. Dates are YYYY-MM-DD, times HH:MM:SS; a session with parent='' is top level.

CREATE TABLE agenda(confid TEXT, sessionid TEXT, sessnum TEXT, title TEXT, description TEXT, start TEXT, stop TEXT,
	location TEXT, active TEXT, parent TEXT, date TEXT, edited TEXT, added TEXT, categoryid TEXT, metaid1 TEXT, metaid2 TEXT);
INSERT INTO agenda VALUES
('sages16','1','101','Opening Ceremony','Welcome to SAGES 2016.','08:00:00','09:00:00','Ballroom A','1','','2016-03-16','0','0','Plenary','',''),
('sages16','2','102','Hernia Repair Update','Current practice in hernia repair.','09:00:00','10:30:00','Room 201','1','','2016-03-16','0','0','Hernia','',''),
('sages16','3','103','Bariatric Outcomes','Long term results after bariatric surgery.','09:30:00','11:00:00','Room 202','1','','2016-03-16','0','0','Bariatric','',''),
('sages16','4','102.1','Mesh Choices','Which mesh, where.','09:00:00','09:45:00','Room 201','1','2','2016-03-16','0','0','Hernia','',''),
('sages16','5','102.2','Robotic Approaches','Robotic hernia repair.','09:45:00','10:30:00','Room 201','1','2','2016-03-16','0','0','Hernia','',''),
('sages16','6','201','Keynote Lecture','The future of endoscopic surgery.','08:00:00','09:00:00','Ballroom A','1','','2016-03-17','0','0','Plenary','',''),
('sages16','7','202','Sleeve or Bypass','A debate.','10:00:00','11:30:00','Room 202','1','','2016-03-17','0','0','Bariatric','',''),
('sages16','8','203','Complex Abdominal Wall','Case reviews.','10:30:00','12:00:00','Room 201','1','','2016-03-17','0','0','Hernia','','');
CREATE TABLE agenda_category_index(sessionid TEXT, categoryid TEXT);
INSERT INTO agenda_category_index VALUES ('1','Plenary'),('2','Hernia'),('3','Bariatric'),('4','Hernia'),('5','Hernia'),
	('6','Plenary'),('7','Bariatric'),('8','Hernia');
CREATE TABLE agenda_speaker_index(sessionid TEXT, personid TEXT, position INTEGER);
INSERT INTO agenda_speaker_index VALUES ('1','1',1),('2','2',1),('4','2',1),('5','3',1),('3','3',1),('6','1',1),('7','3',1),('8','2',1);
CREATE TABLE agenda_exhibitor_index(sessionid TEXT, orgid TEXT, position INTEGER);
INSERT INTO agenda_exhibitor_index VALUES ('2','1',1),('7','2',1);
CREATE TABLE agenda_media_index(sessionid TEXT, mediaid TEXT, position INTEGER);
INSERT INTO agenda_media_index VALUES ('1','3',1),('1','7',2),('2','11',1),('6','2',1);
CREATE TABLE agenda_metadata1_index(sessionid TEXT, metaid1 TEXT);
CREATE TABLE agenda_metadata2_index(sessionid TEXT, metaid2 TEXT);
CREATE TABLE agenda_metadata3_index(sessionid TEXT, metaid3 TEXT);
INSERT INTO agenda_metadata3_index VALUES ('2','1.5'),('7','1.0');
CREATE TABLE agenda_blocks_index(blockid TEXT, sessionid TEXT);
INSERT INTO agenda_blocks_index VALUES ('1','1'),('2','2'),('3','3'),('4','4'),('5','5'),('6','6'),('7','7'),('8','8');

CREATE TABLE speakers(personid TEXT, firstname TEXT, lastname TEXT, title TEXT, org TEXT, description TEXT, email TEXT,
	image TEXT, url TEXT, active TEXT, country TEXT, degree TEXT, upid TEXT);
INSERT INTO speakers VALUES
('1','Anna','Berg','Professor of Surgery','Boston General','Chairs the program committee.','aberg@example.org','','','1','USA','MD',''),
('2','Carl','Diaz','Hernia Surgeon','Mercy Hospital','Writes on abdominal wall repair.','cdiaz@example.org','','','1','USA','MD, FACS',''),
('3','Eve','Fong','Bariatric Surgeon','Lakeside Clinic','Runs a bariatric outcomes registry.','efong@example.org','','','1','Canada','MD','');
-- the name search of the speakers' search overlay (SpeakerTable.GetItemIdsFromSearch)
CREATE VIRTUAL TABLE speakers_fts USING fts3(personid, fullname, lastname, firstname, org);
INSERT INTO speakers_fts SELECT personid, firstname || ' ' || lastname, lastname, firstname, org FROM speakers;
CREATE TABLE speakers_upid_index(personid TEXT, upid TEXT, position INTEGER);
CREATE TABLE speakers_media_index(personid TEXT, mediaid TEXT, position INTEGER);
INSERT INTO speakers_media_index VALUES ('1','4',1);
CREATE TABLE speakers_metadata1_index(personid TEXT, metaid1 TEXT);
CREATE TABLE speakers_metadata2_index(personid TEXT, metaid2 TEXT);

CREATE TABLE members(personid TEXT, firstname TEXT, lastname TEXT, title TEXT, org TEXT, description TEXT, email TEXT,
	image TEXT, url TEXT, active TEXT, country TEXT, degree TEXT, upid TEXT);
INSERT INTO members VALUES
('1','Gil','Hart','Resident','Boston General','','ghart@example.org','','','1','USA','MD',''),
('2','Ida','Jonas','Nurse Educator','Mercy Hospital','','ijonas@example.org','','','1','USA','RN',''),
('3','Ken','Lowe','Fellow','Lakeside Clinic','','klowe@example.org','','','1','Canada','MD','');
-- the name search of the members' search overlay (SpeakerTable.GetItemIdsFromSearch)
CREATE VIRTUAL TABLE members_fts USING fts3(personid, fullname, lastname, firstname, org);
INSERT INTO members_fts SELECT personid, firstname || ' ' || lastname, lastname, firstname, org FROM members;
CREATE TABLE members_upid_index(personid TEXT, upid TEXT, position INTEGER);
CREATE TABLE members_media_index(personid TEXT, mediaid TEXT, position INTEGER);
CREATE TABLE members_metadata1_index(personid TEXT, metaid1 TEXT);
CREATE TABLE members_metadata2_index(personid TEXT, metaid2 TEXT);

CREATE TABLE exhibitors(orgid TEXT, title TEXT, description TEXT, type TEXT, url TEXT, email TEXT, img TEXT);
INSERT INTO exhibitors VALUES
('1','Acme Surgical','Laparoscopic instruments.','Devices','http://127.0.0.1:18888/exhibitors/acme.html','info@acme.example',''),
('2','Bright Optics','Endoscopy cameras.','Imaging','http://127.0.0.1:18888/exhibitors/bright.html','sales@bright.example',''),
('3','Care Press','Surgical books and journals.','Publishers','','orders@carepress.example','');
CREATE TABLE exhibitors_category_index(orgid TEXT, category TEXT);
INSERT INTO exhibitors_category_index VALUES ('1','Devices'),('2','Imaging'),('3','Publishers');
CREATE TABLE exhibitors_category_type_index(category TEXT, type TEXT, position INTEGER);
INSERT INTO exhibitors_category_type_index VALUES ('Devices','Exhibitor',1),('Imaging','Exhibitor',2),('Publishers','Sponsor',3);
CREATE TABLE exhibitors_media_index(orgid TEXT, mediaid TEXT, position INTEGER);
INSERT INTO exhibitors_media_index VALUES ('1','10',1),('3','6',1);
CREATE TABLE exhibitors_location_index(orgid TEXT, location TEXT);
INSERT INTO exhibitors_location_index VALUES ('1','Booth 101'),('2','Booth 102'),('3','Booth 201');
CREATE TABLE exhibitors_metadata1_index(orgid TEXT, metaid1 TEXT);
CREATE TABLE exhibitors_metadata2_index(orgid TEXT, metaid2 TEXT);
CREATE TABLE exhibitors_metadata3_index(orgid TEXT, metaid3 TEXT);
CREATE TABLE exhibitors_metadata4_index(orgid TEXT, metaid4 TEXT);

-- media, mediaext and custom share one column order (read by position in Data/MediaData.java).
-- Start and stop bound the embargo of int/* items.
CREATE TABLE media(confid TEXT, mediaid TEXT, name TEXT, starttime TEXT, endtime TEXT, description TEXT, mediatype TEXT,
	mediaurl TEXT, mediaimg TEXT, mediaicon TEXT, position INTEGER, active TEXT, color TEXT, width TEXT, height TEXT,
	edited TEXT, added TEXT);
INSERT INTO media VALUES
('sages16','1','Exhibitor Ad','2016-01-01 00:00:00','2030-12-31 23:59:00','<p>Visit Acme at booth 101.</p>','ad','http://127.0.0.1:18888/media/ad.html','','icon_url',1,'1','FFFFFF','320','80','0','0'),
('sages16','2','Keynote Video','2016-01-01 00:00:00','2030-12-31 23:59:00','Keynote recording.','youtube','http://www.youtube.com/watch?v=sages2016','','icon_youtube',2,'1','FFFFFF','320','80','0','0'),
('sages16','3','Program Book','2016-01-01 00:00:00','2030-12-31 23:59:00','Final program (PDF).','pdf','http://127.0.0.1:18888/media/program.pdf','','icon_pdf',3,'1','FFFFFF','320','80','0','0'),
('sages16','4','Welcome Alert','2016-01-01 00:00:00','2030-12-31 23:59:00','<p>Registration opens at 7am.</p>','alert','','','icon_url',4,'1','FFFFFF','320','80','0','0'),
('sages16','5','Message from the President','2016-01-01 00:00:00','2030-12-31 23:59:00','<p>Welcome to Boston.</p>','message','','','icon_url',5,'1','FFFFFF','320','80','0','0'),
('sages16','6','Atlas of Surgery','2016-01-01 00:00:00','2030-12-31 23:59:00','Book by Care Press.','book','9780000000002','','icon_paper',6,'1','FFFFFF','320','80','0','0'),
('sages16','7','Opening Slides','2016-01-01 00:00:00','2030-12-31 23:59:00','Slides of the opening.','xpub','http://127.0.0.1:18888/media/opening','','icon_paper',7,'1','FFFFFF','320','80','0','0'),
('sages16','8','Lab Video','2016-01-01 00:00:00','2030-12-31 23:59:00','Hands-on lab.','video','http://127.0.0.1:18888/media/lab.mp4','','icon_youtube',8,'1','FFFFFF','320','80','0','0'),
('sages16','9','Venue Guide','2016-01-01 00:00:00','2030-12-31 23:59:00','<p>Hynes Convention Center.</p>','html','http://127.0.0.1:18888/media/venue.html','','icon_exthtml',9,'1','FFFFFF','320','80','0','0'),
('sages16','10','Acme Website','2016-01-01 00:00:00','2030-12-31 23:59:00','Exhibitor site.','ext/html','http://127.0.0.1:18888/exhibitors/acme.html','','icon_url',10,'1','FFFFFF','320','80','0','0'),
('sages16','11','Hernia Abstract','2016-03-16 09:00:00','2030-12-31 23:59:00','<html><body><h3>Hernia Repair Update</h3><p>Abstract.</p></body></html>','int/html','','','icon_exthtml',11,'1','FFFFFF','320','80','0','0'),
('sages16','12','Cached Guide','2016-01-01 00:00:00','2030-12-31 23:59:00','Cached page.','cache/html','http://127.0.0.1:18888/media/cached.html','','icon_exthtml',12,'1','FFFFFF','320','80','0','0'),
('sages16','13','Embargoed Slides','2016-03-17 10:00:00','2030-12-31 23:59:00','Slides shown after the talk.','int/xpub','http://127.0.0.1:18888/media/opening','','icon_paper',13,'1','FFFFFF','320','80','0','0'),
('sages16','14','Embargoed Handout','2016-03-17 10:00:00','2030-12-31 23:59:00','Handout shown after the talk.','int/pdf','http://127.0.0.1:18888/media/handout.pdf','','icon_pdf',14,'1','FFFFFF','320','80','0','0'),
('sages16','15','Surgery Today','2016-01-01 00:00:00','2030-12-31 23:59:00','Amazon listing.','amazon','9780000000019','','icon_paper',15,'1','FFFFFF','320','80','0','0'),
('sages16','16','Late-Breaking Abstract','2099-03-16 08:00:00','2099-12-31 23:59:00','<html><body><h3>Late-Breaking Abstract</h3><p>Released at the session.</p></body></html>','int/html','','','icon_exthtml',16,'1','FFFFFF','320','80','0','0'),
('sages16','17','Withdrawn Abstract','2016-03-16 08:00:00','2016-03-17 18:00:00','<html><body><h3>Withdrawn Abstract</h3><p>Shown during the meeting only.</p></body></html>','int/html','','','icon_exthtml',17,'1','FFFFFF','320','80','0','0');
CREATE TABLE media_metadata1_index(mediaid TEXT, metaid1 TEXT);
CREATE TABLE media_metadata2_index(mediaid TEXT, metaid2 TEXT);
CREATE TABLE media_metadata3_index(mediaid TEXT, metaid3 TEXT);
CREATE TABLE mediaext AS SELECT * FROM media WHERE mediatype IN ('ext/html','html','int/pdf');
-- the journal's articles are added to mediaext with their confid (MediaTable.AddItem, AddMetadata1..3)
CREATE TABLE mediaext_metadata1_index(confid TEXT, mediaid TEXT, metaid1 TEXT);
CREATE TABLE mediaext_metadata2_index(confid TEXT, mediaid TEXT, metaid2 TEXT);
CREATE TABLE mediaext_metadata3_index(confid TEXT, mediaid TEXT, metaid3 TEXT);
CREATE TABLE custom AS SELECT * FROM media WHERE 0;
-- the home page (custom:home-id:1) fills the screen (NoHeader) from its first draw, so has no embargo dates
INSERT INTO custom VALUES
('sages16','1','Home','','','<html><head><meta name="header" content="NoHeader"></head><body><h2>SAGES 2016</h2>##ALERT_BANNERS####ALERTS####UPCOMING_SESSIONS####SCHEDULED_SESSIONS####MESSAGES####TWITTER_FEED##</body></html>','int/html','','','icon_exthtml',1,'1','FFFFFF','320','80','0','0'),
('sages16','2','Hotel Info','2016-01-01 00:00:00','2030-12-31 23:59:00','<html><body><h2>Hotels</h2><p>Sheraton Boston, 39 Dalton St.</p></body></html>','int/html','','','icon_exthtml',2,'1','FFFFFF','320','80','0','0');
CREATE TABLE custom_metadata1_index(mediaid TEXT, metaid1 TEXT);
CREATE TABLE custom_metadata2_index(mediaid TEXT, metaid2 TEXT);
CREATE TABLE custom_metadata3_index(mediaid TEXT, metaid3 TEXT);

-- maps: rooms and booths (read by position in Data/MapsData.java); mapfiles: the map pictures under assets/event_images,
-- eptable: the table whose locations the map shows (an exhibitors' map view lists only its maps).
CREATE TABLE maps(confid TEXT, mapx INTEGER, mapy INTEGER, roomname TEXT, mapname TEXT, mappath TEXT, id TEXT, position INTEGER);
INSERT INTO maps VALUES
('sages16',60,40,'Ballroom A','Level 2','level2.png','1',1),
('sages16',180,40,'Room 201','Level 2','level2.png','2',2),
('sages16',260,40,'Room 202','Level 2','level2.png','3',3),
('sages16',40,120,'Booth 101','Exhibit Hall','exhibit_hall.png','4',4),
('sages16',120,120,'Booth 102','Exhibit Hall','exhibit_hall.png','5',5),
('sages16',200,120,'Booth 201','Exhibit Hall','exhibit_hall.png','6',6);
CREATE TABLE mapfiles(confid TEXT, mapname TEXT, mappath TEXT, width TEXT, height TEXT, version TEXT, position INTEGER,
	proof_version TEXT, mapid TEXT, active TEXT, edited TEXT, added TEXT, x0 TEXT, y0 TEXT, color TEXT, scale TEXT, thumbnail TEXT, eptable TEXT);
INSERT INTO mapfiles VALUES
('sages16','Exhibit Hall','exhibit_hall.png','320','240','0',1,'0','1','1','0','0','0','0','','1','','exhibitors'),
('sages16','Level 2','level2.png','320','240','0',2,'0','2','1','0','0','0','0','','1','','agenda');

CREATE TABLE categories(confid TEXT, categoryid TEXT, name TEXT, color TEXT, position INTEGER, active TEXT, version TEXT, proof_version TEXT);
INSERT INTO categories VALUES ('sages16','1','Plenary','#1F4E79',1,'1','0','0'),('sages16','2','Hernia','#2E7D32',2,'1','0','0'),
	('sages16','3','Bariatric','#C62828',3,'1','0','0');

-- timeblock: a "vertical" block leads to its subtitle's room on the map, a "normal" one lists the sessions of its time.
CREATE TABLE timeblock(confid TEXT, timeblockid TEXT, name TEXT, type TEXT, starttime TEXT, endtime TEXT, date TEXT, colpos TEXT,
	numcol TEXT, edited TEXT, added TEXT, active TEXT, color TEXT, subtitle TEXT, category TEXT, count TEXT, blocktype TEXT);
INSERT INTO timeblock VALUES
('sages16','1','Breakfast','meal','07:00:00','08:00:00','2016-03-16','0','1','0','0','1','#888888','Ballroom A','','0','vertical'),
('sages16','2','Morning Sessions','session','09:00:00','11:00:00','2016-03-16','0','2','0','0','1','#2E7D32','','Hernia,Bariatric','3','normal'),
('sages16','3','Breakfast','meal','07:00:00','08:00:00','2016-03-17','0','1','0','0','1','#888888','Ballroom A','','0','vertical');
CREATE TABLE timeblock_category_index(timeblockid TEXT, category TEXT);
INSERT INTO timeblock_category_index VALUES ('2','Hernia'),('2','Bariatric');

-- blocks: one per session of the schedule grid (read by position in Data/BlocksData.java); categoryid is the category name.
-- 13 columns: SessionBlock reads the session ids at column 17 of blocks joined with agenda_blocks_index and agenda_category_index.
CREATE TABLE blocks(confid TEXT, blockid TEXT, categoryid TEXT, starttime TEXT, endtime TEXT, date TEXT, subsession TEXT, overlap TEXT, count TEXT,
	edited TEXT, added TEXT, active TEXT, version TEXT);
INSERT INTO blocks VALUES
('sages16','1','Plenary','08:00:00','09:00:00','2016-03-16','0','0','1','0','0','1','0'),
('sages16','2','Hernia','09:00:00','10:30:00','2016-03-16','0','1','1','0','0','1','0'),
('sages16','3','Bariatric','09:30:00','11:00:00','2016-03-16','0','1','1','0','0','1','0'),
('sages16','4','Hernia','09:00:00','09:45:00','2016-03-16','1','0','1','0','0','1','0'),
('sages16','5','Hernia','09:45:00','10:30:00','2016-03-16','1','0','1','0','0','1','0'),
('sages16','6','Plenary','08:00:00','09:00:00','2016-03-17','0','0','1','0','0','1','0'),
('sages16','7','Bariatric','10:00:00','11:30:00','2016-03-17','0','1','1','0','0','1','0'),
('sages16','8','Hernia','10:30:00','12:00:00','2016-03-17','0','1','1','0','0','1','0');

CREATE TABLE user(confid TEXT, userid TEXT, first TEXT, last TEXT, image TEXT, name TEXT, state TEXT);
