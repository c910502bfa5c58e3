/*
 * Builds an HTML email report of the user's liked and annotated items: sessions, speakers,
 * members, exhibitors, journal articles, slides and saved contacts. The constructor picks each
 * section title from localized defaults, a caption override and the app's layout tabs, and decides
 * whether the journal section appears. email() clears and refills parallel id, like and note lists
 * from the user profile, looks each id up in its data table, and writes headers, rows and columns
 * into one shared Email builder in a fixed section order. GetEmail() returns the built text, so it
 * is only meaningful after email() has run.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.norbera.common.Data.AgendaData;
import com.norbera.common.Data.ExhibitorData;
import com.norbera.common.Data.MediaData;
import com.norbera.common.Data.SpeakerData;
import com.norbera.common.Data.TableData;
import com.norbera.common.Defines.DefinesLayout;
import com.norbera.common.Manifest.LayoutXml;
import com.norbera.common.Util.EPLocal;
import com.norbera.common.Util.EPUtility;

import java.util.ArrayList;
import java.util.Map;

public class EmailNotes {
	
	String uid = "";
	/**
	 * Shared builder that every section of email() writes into; email() starts it with InitEmail
	 * and closes it with FinishEmail, and GetEmail reads the result.
	 */
	Email email = new Email();

	protected Activity activity = null;
	
	//  Toggle and Titles
	private boolean toggleJournal = false;
	
	/**
	 * Localized defaults; the constructor may replace each of these from the caption override, the
	 * layout tabs or the generic activity titles.
	 */
	private String sessionsTitle = EPLocal.GetString(107);
	private String speakersTitle = EPLocal.GetString(115);
	private String exhibitorsTitle = EPLocal.GetString(45);
	private String slidesTitle = EPLocal.GetString(59);
	private String contactsTitle = EPLocal.GetString(17);
	private String membersTitle = EPLocal.GetString(60);
	private String journalTitle = EPLocal.GetString(333);

	//  Sessions
	private ArrayList<String> sessionList = new ArrayList<String>();
	/**
	 * Parallel to sessionList: entry i is the like state of the id at index i, compared against
	 * "like", and may be null, so every reader checks for null first.
	 */
	private ArrayList<String> sessionLikeList = new ArrayList<String>();
	private ArrayList<String> sessionNoteList = new ArrayList<String>();
	
	//  Speakers
	private ArrayList<String> speakerList = new ArrayList<String>();
	private ArrayList<String> speakerLikeList = new ArrayList<String>();
	private ArrayList<String> speakerNoteList = new ArrayList<String>();

	//  Members
	private ArrayList<String> memberList = new ArrayList<String>();
	private ArrayList<String> memberLikeList = new ArrayList<String>();
	private ArrayList<String> memberNoteList = new ArrayList<String>();
	
	//  Exhibitors
	private ArrayList<String> exhibitorList = new ArrayList<String>();
	private ArrayList<String> exhibitorLikeList = new ArrayList<String>();
	private ArrayList<String> exhibitorNoteList = new ArrayList<String>();
	
	//  Slides
	private ArrayList<String> slidesList = new ArrayList<String>();
	private ArrayList<String> slidesLikeList = new ArrayList<String>();
	private ArrayList<String> slidesNoteList = new ArrayList<String>();
	/**
	 * Comma-separated slide indexes per media item, parallel to slidesList; only the media call to
	 * GetLikesAndNotes fills it, as the other sections pass null.
	 */
	private ArrayList<String> slidesIndexList = new ArrayList<String>();
	
	public EmailNotes(Activity activity) {

		this.activity = activity;
		
		LayoutXml layoutXml;
		DefinesLayout layout;
		
		// Override the hardcoded titles if they are passed in from the define file
		sessionsTitle    = EPUtility.CaptionOverride(activity, "EP_CAPTION_SESSIONS", sessionsTitle);
		
		// Without a layout, the localized defaults and the sessions caption override stay in place
		// and the journal section stays off.
		layoutXml = ApplicationData.GetLayoutXml(activity);
		if (layoutXml != null) {
			layout = layoutXml.GetLayout();
			
			int totalTabs = layout.GetNumLayoutItems();
			for(int idx = 0; idx < totalTabs; idx++) {
				String activityStr = layout.GetLayoutActivity(idx);
				
				// A matching layout tab title replaces the caption override set above, because
				// this loop runs after it.
				if ( activityStr.equals("AgendaCategories") )
					sessionsTitle = layout.GetLayoutTitle(idx);
				else if ( activityStr.equals("Contacts") ) 
					contactsTitle = layout.GetLayoutTitle(idx);
				else if ( activityStr.equals("Journal") ) {
					// The journal section in email() is written only when the layout has a Journal
					// tab.
					toggleJournal = true;
					journalTitle = layout.GetLayoutTitle(idx);
				}
				
			} // for

			// Get Generic activity titles
			slidesTitle = ApplicationData.GetActivityTitle(activity, "Media");
			membersTitle = ApplicationData.GetActivityTitle(activity, "Members"); 
			exhibitorsTitle = ApplicationData.GetActivityTitle(activity, "Expo");
			speakersTitle = ApplicationData.GetActivityTitle(activity, "Speakers");

		} // if (layoutXml != null)
	}
	
	public void email(Context activity)
	{
		
		// Clearing first lets email() run again on the same instance without the previous run's
		// ids piling up and appearing twice in the report.
		sessionList.clear();
		sessionLikeList.clear();
		sessionNoteList.clear();

		speakerList.clear();
		speakerLikeList.clear();
		speakerNoteList.clear();

		memberList.clear();
		memberLikeList.clear();
		memberNoteList.clear();
		
		exhibitorList.clear();
		exhibitorLikeList.clear();
		exhibitorNoteList.clear();

		slidesList.clear();
		slidesLikeList.clear();
		slidesNoteList.clear();
		slidesIndexList.clear();
		
		//  Get liked and noted items
		
		UserProfile up = ApplicationData.GetUserProfile(activity);
		// Each call fills one group of lists so that index i in the id, like and note lists refers
		// to the same item.
		up.GetLikesAndNotes("agenda", sessionList, sessionLikeList, sessionNoteList, null);
		up.GetLikesAndNotes("speakers", speakerList, speakerLikeList, speakerNoteList, null);
		up.GetLikesAndNotes("members", memberList, memberLikeList, memberNoteList, null);
		up.GetLikesAndNotes("exhibitors", exhibitorList, exhibitorLikeList, exhibitorNoteList, null);
		up.GetLikesAndNotes("media", slidesList, slidesLikeList, slidesNoteList, slidesIndexList);

		if (ApplicationData.EP_DEBUG)
			Log.i("EmailNotesActivity", "Session   Notes: " + sessionList.size());
		if (ApplicationData.EP_DEBUG)
			Log.i("EmailNotesActivity", "Speaker   Notes: " + speakerList.size());
		if (ApplicationData.EP_DEBUG)
			Log.i("EmailNotesActivity", "Member    Notes: " + memberList.size());
		if (ApplicationData.EP_DEBUG)
			Log.i("EmailNotesActivity", "Exhibitor Notes: " + exhibitorList.size());
		if (ApplicationData.EP_DEBUG)
			Log.i("EmailNotesActivity", "Slide     Notes: " + slidesList.size());
		// Debug only: logs each slide's stored index string, read by the same position as
		// slidesList.
		for (int idx = 0; idx < slidesList.size(); idx++) {
			if (ApplicationData.EP_DEBUG)
				Log.i("EmailNotesActivity", "Slide     Index: " + slidesIndexList.get(idx));
		}

		// The report starts with the configured report title followed by ": ".
		email.InitEmail(ApplicationData.GetDefine(activity, "EP_EMAIL_REPORT_TITLE") + ": ");
		
		// Process sessions
		if ( sessionList.size() > 0 ) {
			email.InitTable(sessionsTitle);
			
			int num = sessionList.size();

			for (int idx = 0; idx < num; idx++) {
				String uid = sessionList.get(idx);

				String note = NotesViewActivity.GetNote(activity, "agenda", "note", uid, "0");
				
				AgendaTable agendaTable = (AgendaTable)ApplicationData.GetTable(activity, "agenda");
				AgendaData data = new AgendaData();
				// Ids that no longer resolve in the agenda table are skipped, so no header or row
				// is written for them.
				if ( agendaTable.GetTableData(uid, data) ) {
					String title = data.GetTitle();
					
					if ( sessionLikeList.get(idx) != null && sessionLikeList.get(idx).equals("like") ) {
						title += " ";
						title += "&#9733";
					}
					int numSpeakers = data.GetNumSpeaker();
					SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(activity, "speakers");
					// GetListFromIds is handed one empty SpeakerData per speaker to fill in; for
					// two speakers named A and B the subtitle becomes "A B " with a trailing
					// space.
					ArrayList<TableData> speakerDataList = new ArrayList<TableData>();
					for (int i=0; i < numSpeakers; i++)
						speakerDataList.add(new SpeakerData());
					
					String name = "";
					speakerTable.GetListFromIds(data.GetSpeaker(), speakerDataList, false);
					for (int speakerIdx = 0; speakerIdx < speakerDataList.size(); speakerIdx++) {
						SpeakerData sData = (SpeakerData)speakerDataList.get(speakerIdx);
						name += sData.GetName();
						name += " ";
					}
					
					email.PushTableHeader(title, "", name);
				
					// The note goes through Replacer so its angle brackets and quotes cannot break
					// the HTML and its line breaks survive.
					email.PushRow(Replacer(note));
					
				}
			}

			email.FinishTable();
		}
		
		// Process speakers
		if ( speakerList.size() > 0 ) {
			email.InitTable(speakersTitle);
			
			String root_domain = ApplicationData.GetDefine(activity, "ROOT_DOMAIN");
			
			if ( root_domain.equals("http://localhost:8888/") )
				root_domain = "http://10.0.2.2:8888/"; // if running in localhost emulator, set directory to point to localhost
			
			int num = speakerList.size();

			for (int idx = 0; idx < num; idx++) {
				String uid = speakerList.get(idx);

				String note = NotesViewActivity.GetNote(activity, "speakers", "note", uid, "0");

				SpeakerTable speakerTable = (SpeakerTable)ApplicationData.GetTable(activity, "speakers");
				if ( speakerTable != null ) {
					SpeakerData data = new SpeakerData();
					if ( speakerTable.GetTableData(uid, data) ) {
						String name = "";
						name += data.GetFirstName();
						name += " ";
						name += data.GetLastName();
						String title = data.GetTitle();
						String link = data.GetURL();
						String emailStr = data.GetEmail();
						String img = "";
						
						if ( data.GetImage().equals("") ) {
							img  = root_domain;
							img += "doc/common/images/tab_contacts_sta_b.png";
						}

						// A liked speaker gets the like marker appended to the header name, after
						// first and last name are joined with a space.
						if ( speakerLikeList.get(idx) != null && speakerLikeList.get(idx).equals("like") ) {
							name += " ";
							name += "&#9733";
						}

						email.PushTableHeader(name, "", title);
						if ( !link.equals("") ) {
							String val;
							val = "URL: <a href=\"";
							val += link;
							val += "\">";
							val += link;
							val += "</a>";
							email.PushRow(val);
						} 
						if ( !emailStr.equals("") ) {
							String val;
							// The leading break keeps the email row on its own line beneath the
							// URL row when both are present.
							val = "<br/>\n";
							val += EPLocal.GetString(35);
							val += ": <a href=\"mailto:";
							val += emailStr;
							val += "\">";
							val += emailStr;
							val += "</a>";
							email.PushRow(val);
						}
						
						// The column is opened and closed even when the note is empty, so every
						// speaker entry ends the same way.
						email.StartColumn();
						
						if ( !note.equals("") ) {
							String tmp = "<br/>" + Replacer(note);
							email.PushColumnString(tmp);
						}
					
						email.EndColumn();
					}
				
				}
			}
			email.FinishTable();
		}

		// Process members
		if ( memberList.size() > 0 ) {
			email.InitTable(membersTitle);
			
			String root_domain = ApplicationData.GetDefine(activity, "ROOT_DOMAIN");
			
			if ( root_domain.equals("http://localhost:8888/") )
				root_domain = "http://10.0.2.2:8888/"; // if running in localhost emulator, set directory to point to localhost
			
			int num = memberList.size();

			for (int idx = 0; idx < num; idx++) {
				String uid = memberList.get(idx);

				String note = NotesViewActivity.GetNote(activity, "members", "note", uid, "0");

				// Members are read as SpeakerData from the members table, so each member entry has
				// the same layout as a speaker entry.
				SpeakerTable memberTable = (SpeakerTable)ApplicationData.GetTable(activity, "members");
				if ( memberTable != null ) {
					SpeakerData data = new SpeakerData();
					if ( memberTable.GetTableData(uid, data) ) {
						String name = "";
						name += data.GetFirstName();
						name += " ";
						name += data.GetLastName();
						String title = data.GetTitle();
						String link = data.GetURL();
						String emailStr = data.GetEmail();
						String img = "";
						
						if ( data.GetImage().equals("") ) {
							img  = root_domain;
							img += "doc/common/images/tab_contacts_sta_b.png";
						}

						if ( memberLikeList.get(idx) != null && memberLikeList.get(idx).equals("like") ) {
							name += " ";
							name += "&#9733";
						}

						email.PushTableHeader(name, "", title);
						if ( !link.equals("") ) {
							String val;
							val = "URL: <a href=\"";
							val += link;
							val += "\">";
							val += link;
							val += "</a>";
							email.PushRow(val);
						} 
						if ( !emailStr.equals("") ) {
							String val;
							val = "<br/>\n";
							val += EPLocal.GetString(35);
							val += ": <a href=\"mailto:";
							val += emailStr;
							val += "\">";
							val += emailStr;
							val += "</a>";
							email.PushRow(val);
						}
						
						email.StartColumn();
						
						if ( !note.equals("") ) {
							String tmp = "<br/>" + Replacer(note); 
							email.PushColumnString(tmp);
						}
					
						email.EndColumn();
					}
				
				}
			}
			email.FinishTable();
		}

		// Process exhibitors
		if ( exhibitorList.size() > 0 ) {
			email.InitTable(exhibitorsTitle);
			
			int num = exhibitorList.size();

			for (int idx = 0; idx < num; idx++) {
				String uid = exhibitorList.get(idx);

				String note = NotesViewActivity.GetNote(activity, "exhibitors", "note", uid, "0");

				ExhibitorTable exhibitorsTable = (ExhibitorTable)ApplicationData.GetTable(activity, "exhibitors");
				if ( exhibitorsTable != null ) {
					ExhibitorData data = new ExhibitorData();
					if ( exhibitorsTable.GetTableData(uid, data) ) {
						String title = data.GetTitle();
						String link = data.GetURL();
						String emailStr = data.GetEmail();
						
						if ( exhibitorLikeList.get(idx) != null && exhibitorLikeList.get(idx).equals("like") ) {
							title += " ";
							title += "&#9733";
						}

						// Exhibitors have no subtitle, so the header carries only the title and
						// optional like marker.
						email.PushTableHeader(title, "", "");
						if ( !link.equals("") ) {
							String val;
							val = "URL: <a href=\"";
							val += link;
							val += "\">";
							val += link;
							val += "</a>";
							email.PushRow(val);
						} 
						if ( !emailStr.equals("") ) {
							String val;
							val = "<br/>\n";
							val += EPLocal.GetString(35);
							val += ": <a href=\"mailto:";
							val += emailStr;
							val += "\">";
							val += emailStr;
							val += "</a>";
							email.PushRow(val);
						}
						
						email.StartColumn();
						
						if ( !note.equals("") ) {
							String tmp = "<br/>" + Replacer(note);
							email.PushColumnString(tmp);
						}
					
						email.EndColumn();
					}	
				}
			}
		}
		
		if ( toggleJournal ) {
			
			// bJournalTitle opens the journal table lazily on the first liked or noted article, so
			// a journal with nothing marked adds no section; bFirstIssueInJournal puts a separator
			// line before every issue header except the first.
			boolean bJournalTitle = false;
			boolean bFirstIssueInJournal = true;
			
			// Walks volumes, issues, categories and articles in nesting order; each count is asked
			// for again on every loop test.
			JournalManager jMgr = ApplicationData.Get(activity).GetJournalManager(this.activity, null);
			MediaTable mediaTable = (MediaTable)ApplicationData.GetTable(activity, "mediaext");
			MediaData mediaData = new MediaData();
			
			// Loop through volumes
			for (int vIdx = 0; vIdx < jMgr.GetNumVolumes(); vIdx++) {
				
				// Loop through issues
				for (int iIdx = 0; iIdx < jMgr.GetNumIssues(vIdx); iIdx++) {
					
					// Retrieve issue
					String iTitle[] = new String[1];
					// One-element arrays act as out-parameters that GetIssue fills with the issue
					// title, link and image.
					String url[] = new String[1];
					String img[] = new String[1];
					
					// Set once this issue's header is written, so the header appears at most once
					// per issue and the issue is closed with EndColumn after its articles.
					boolean bIssue = false;

					if ( jMgr.GetIssue(vIdx, iIdx, iTitle, url, img) ) {
						
						// Loop through categories
						for (int cIdx = 0; cIdx < jMgr.GetNumCategories(vIdx, iIdx); cIdx++) {
							
							// Retrieve category
							String category[] = new String[1];
							if ( jMgr.GetCategory(vIdx, iIdx, cIdx, category) ) {
								
								ArrayList<String> idList = new ArrayList<String>();
								int numArt = jMgr.GetArticlesIdList(category[0], vIdx, iIdx, idList);
								
								// Loop through articles
								for (int aIdx=0; aIdx < numArt; aIdx++) {
									
									boolean bLike;
									String note;
									
									// Retrieve the article 
									mediaTable.GetTableData(idList.get(aIdx), mediaData);
									
									// Journal likes and notes are looked up per article here
									// rather than taken from the lists filled at the top of
									// email().
									bLike = ApplicationData.GetUserProfile(activity).ItemExists(activity, "mediaext", "like", idList.get(aIdx));
									note  = NotesViewActivity.GetNote(activity, "mediaext", "note", idList.get(aIdx), "0");
									
									// Articles with neither a like nor a note are skipped; for
									// example, a liked article with an empty note is still listed.
									if ( bLike == true || note.length() > 0 ) {
										
										if ( bJournalTitle == false ) {
											email.InitTable(journalTitle);
											bJournalTitle = true;
										}
										
										if ( bIssue == false ) {
											if ( bFirstIssueInJournal == false )
												email.BreakWithLine();
											
											bFirstIssueInJournal = false;
											email.PushTableHeader(iTitle[0], "", "");
											bIssue = true;
										}
										
										String aTitle = mediaData.GetName();
										String authors = mediaData.GetMetaId3();
										
										if ( bLike == true )
											aTitle = "&#9733" + aTitle;
										
										// With authors "X" and note "n" the subtitle becomes
										// "<i>X</i><br><br>n"; unlike the other sections, the note
										// here is not passed through Replacer.
										if ( authors.length() > 0 )
											note = "<i>" + authors + "</i><br><br>" + note;
										
										email.PushTableHeader(aTitle, "", note);
										email.Break();
										email.EndColumn();

									}
								} // articles

							} // if category
						} // categories					
					} // if issue
					
					if ( bIssue )
						email.EndColumn();
					
				} // issues				
			} // volumes		
			
			if ( bJournalTitle )
				email.FinishTable();
		}

		// Process slides
		if ( slidesList.size() > 0 ) {
			// One MediaData is reused for every slide item and filled again by each lookup.
			MediaData mData = new MediaData();
			MediaTable mTable = (MediaTable)ApplicationData.GetTable(activity, "media");
			email.InitTable(slidesTitle);
			
			for (int idx = 0; idx < slidesList.size(); idx++) {
				String uid = slidesList.get(idx);
				if ( mTable.GetTableData(uid, mData) ) {
					String title = mData.GetName();
					
					if ( slidesLikeList.get(idx) != null && slidesLikeList.get(idx).equals("like") ) {
						title += " ";
						title += "&#9733";
					}
					
					String desc = mData.GetDesc();
					// Descriptions containing an <html> marker are left out rather than pasted
					// into the report.
					if ( desc.contains("<html>") )
						desc = "";
					
					email.PushTableHeader(title, "", desc);

				} 

				// Starts empty so that a null index entry falls through to the default below.
				String[] slidesIndexes = new String[0];
				if ( slidesIndexList.get(idx) != null )
					slidesIndexes = slidesIndexList.get(idx).split(",");
				
				// Fall back to slide index 0 when none are stored

				if ( slidesIndexes.length == 0 ) {
					slidesIndexes = new String[1];
					slidesIndexes[0] = "0";
				}

				for (int slideIdx = 0; slideIdx < slidesIndexes.length; slideIdx++) {
					String note = NotesViewActivity.GetNote(activity, "media", "note", uid, slidesIndexes[slideIdx]);
					String link = "";
					String linkTitle = "";
					String tmp1 = "";
					String tmp = "";

					//  For an xpub, get the current page and generate a link back to the respective page
					if ( mData.GetType().equals("xpub") ) {
						
						// With stored indexes "2,5" this writes two rows, one with page=2 and one
						// with page=5 appended to the xpub URL, each with its own note.
						int slideNum = Integer.parseInt(slidesIndexes[slideIdx]);
						link = mData.GetURL();
						link += "/index.php?page=" + slideNum;
	
						linkTitle = EPLocal.GetString(391);
						linkTitle += " ";
						linkTitle += EPLocal.GetString(478);
						
						// tmp1 and tmp add line breaks only when a link is shown, so other media
						// types get just the escaped note.
						tmp1 = "<br>";
						tmp += "<br/>";
					}

					//  For a pdf, generate a link back to the respective pdf
					if ( mData.GetType().equals("pdf") ) {
	
						link = mData.GetURL();
	
						linkTitle = EPLocal.GetString(391);
						linkTitle += " ";
						linkTitle += EPLocal.GetString(478);
						
						tmp1 = "<br>";
						tmp += "<br/>";
					}		

					
					tmp += Replacer(note);
					
					email.PushTableRow(tmp1, link, "", linkTitle, tmp, false);
					
				}
				
				// Closes the entry for this slide item after all of its per-index rows.
				email.EndColumn();
			}
		}
		
		
		// Saved contacts are read as maps whose "val" entry holds the encoded card that MECard
		// decodes.
		ArrayList<Map<String,String>> mapDataList = new ArrayList<Map<String,String>>();
		ApplicationData.GetUserProfile(activity).GetContacts(activity, mapDataList);
		int numContacts = mapDataList.size();
		if ( numContacts > 0 ) {
			email.InitTable(contactsTitle);
			MECard meCard;
			
			for (int idx = 0; idx < numContacts; idx++) {
				// A fresh MECard for each contact keeps fields from the previous contact from
				// carrying over.
				meCard = new MECard();
				meCard.Decode(mapDataList.get(idx).get("val"));
				String first = meCard.GetFirstName();
				String last  = meCard.GetLastName();
				String title = meCard.GetTitle();
				String org   = meCard.GetOrg();
				String phone = meCard.GetPhone();
				String emailStr = meCard.GetEmail();
				String url = meCard.GetURL();
				String note = meCard.GetNote();
				
				email.PushTableHeader(first + " " + last, "", "");
				email.PushTableContact(org, title, emailStr, phone, url, note);
			}
			
			email.EndColumn();
		}
		
		// This FinishTable runs whether or not any section was written, and FinishEmail then
		// completes the report.
		email.FinishTable();
		email.FinishEmail(activity);
		
	}
	
	/**
	 * Call only after email() has filled the builder.
	 */
	String GetEmail() {
		return email.GetEmail();
	}
	
	//  Do replacement of reserve words from notes
	
	String Replacer(String note) {
		// Angle brackets are escaped before newlines become <br/>, so the inserted tags stay
		// intact; for example "a<b" plus a newline plus "c" becomes "a&lt;b<br/>c".
		return note.replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\n", "<br/>");
	}

}
