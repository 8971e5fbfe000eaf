/*
 * Turns raw packets into DataPacket objects with PacketCodec, dispatches them by service number to
 * handlers, and builds and sends outgoing packets through a Transport. The handlers update the
 * AccountInfo roster, the Vector of Conference groups and the static nickname list, and report to
 * a ChatController. Every outgoing packet takes its header version from serverInfo.type and, once
 * login has started, its session id from the roster. connect must run first, since it sets the
 * roster, the server info and the transport and sends the first packet. Incoming service 76 and 87
 * replies then drive the login, and a service-85 packet must build the nickname list before
 * contact lists or direct messages can translate names.
 */
package unnamed;

import java.util.Vector;

//protocol session: decodes incoming packets and builds outgoing ones
public final class ChatSession
{
    /**
     * Set by connect. Case 87 writes the session id and challenge into it, buildLoginPacket reads
     * its credentials, and the buddy-list and status handlers pass contacts to it.
     */
    public AccountInfo roster;
    /**
     * Supplies the host and port for connect, and its type field becomes the version of every
     * outgoing header.
     */
    public ServerInfo serverInfo;
    /**
     * Static, so all sessions share one transport. Each connect replaces it and sets its listener
     * to the connecting session.
     */
    public static Transport transport;
    /**
     * Several handlers check it for null before calling it, but case 214, case 84 and the two
     * notify methods call it directly.
     */
    private ChatController listener;
    /**
     * Holds Conference objects looked up by exact name through findOrCreateConference, which adds
     * at most one group per name.
     */
    public Vector conferences;
    /**
     * Reset to an empty string at the start of each readLoginInfo call, then passed with cookieT
     * to the NicknameList constructor.
     */
    private String cookieY;
    private String cookieT;
    /**
     * Static, so every session shares one nickname list. connect() clears it so the next service-85
     * packet rebuilds it from fresh login values.
     */
    private static NicknameList nicknames;
    
    /**
     * Only the listener and an empty conference list are set here. Roster and serverInfo stay null
     * until connect, so any send method called earlier throws a NullPointerException on
     * serverInfo.type.
     */
    public ChatSession(ChatController listener)
    {
        this.listener = listener;
        conferences = new Vector();
    }
    

    /**
     * Decodes the whole buffer into one DataPacket and dispatches it at once, so the matching
     * handler has finished before this returns.
     */
    private void receiveBytes(byte[] packet, int len)
    {
        DataPacket dp = PacketCodec.decodePacket(packet);
        dispatch(dp);
    }

	//read the value between the two-character prefix and the first ';'
    private static String stripPrefix(String text)
    {
    	int semi;
    	if ( (semi = text.indexOf(";")) >= 0) {
    		// For "Y=abc;x" the semicolon is at index 5, so substring(2, 5) gives "abc". A
    		// semicolon at index 0 or 1 makes substring throw, because the start would pass the
    		// end.
    		return text.substring(2, semi);
        }
        // With no semicolon, the full text is returned with its two-character prefix still
        // attached.
        return text;
    }
    
    /**
     * Scans every key-59 entry and sorts it into cookieY or cookieT by its first character, so a
     * later matching entry overwrites an earlier one. Dispatch calls this only while the nickname
     * list is null.
     */
    private void readLoginInfo(DataPacket dp)
    {
        // Both cookies are cleared first, so values from an earlier login cannot carry into the
        // new nickname list.
        cookieY = "";
        cookieT = "";
        int k = 0;
        for (k=0; k<dp.entries.size(); k++) {
        	NamedValue ntv = (NamedValue) dp.entries.elementAt(k);
        	if (ntv.key.equals("59")) {
        		// An empty value makes charAt throw before the nickname list is assigned. The list
        		// then stays null, and the next service-85 packet tries again.
        		if (ntv.value.charAt(0) == 'Y') {
        			cookieY = stripPrefix(ntv.value);
        		} else if (ntv.value.charAt(0) == 'T') {
        			cookieT = stripPrefix(ntv.value);
        		}
        	}
        }
        
        // The nickname list is built even when no Y or T entry matched.
        nicknames = new NicknameList(cookieY, cookieT);
    }
    
    /**
     * Every handler runs inside this try block. An exception is printed here and goes no further
     * back toward onReceive, but the rest of that packet's work is dropped.
     */
    private void dispatch(DataPacket dp) {
        try {
            switch(dp.service) {
                // These three services are accepted and ignored. Service 18 is also the number
                // sendKeepAlive sends.
                case -47:
                case 239:
                case 18:
                    break;
                // Three service numbers all lead to the same status update.
                case 240:
                case 197:
                case 2:
                	handleStatus(dp);
                	break;
                case 20:
                	handleMessage(dp);
                	break;
                case 24:
                	handleConferenceInvite(dp);
                	break;
                case 25:
                	handleConferenceLogon(dp);
                	break;
                case 26:
                	handleConferenceDecline(dp);
                	break;
                case 27:
                	handleConferenceLogoff(dp);
                    break;
                case 28:
                	handleConferenceAddInvite(dp);
                	break;
                case 29:
                	handleConferenceMessage(dp);
                	break;
                case 6:
                	handleIncomingMessage(dp);
                	break;
                case 241:
                	handleBuddyList(dp);
                	break;
                case 11:
                	// Both branches break, so a service-11 packet changes nothing. An exception
                	// from getValue or equals is caught below.
                	if (dp.getValue("9").equals("1")) {
                        break;
                	}
                    break;
                case 214:
                	// Scans every entry, so for a repeated key the last value wins. For example,
                	// 13="2", 4="T" and 14="R" calls onRejected("T", "R"). Any other key-13 value,
                	// or none at all, sends no callback.
                	boolean rejected = false;
                	String title = "";
                	String reason = "";
                    for (int j = 0; j < dp.entries.size(); j++) {
                    	NamedValue ntv = (NamedValue) dp.entries.elementAt(j);
                    	if (ntv.key.equals("13")) {
                    		//response type, 2 == failed
                    		if (ntv.value.equals("2")) {
                    			rejected = true;
                    		}
                    	} else if (ntv.key.equals("4")) {
                    		title = ntv.value;
                    	} else if (ntv.key.equals("14")) {
                    		reason = ntv.value;
                    	}
         
                    }
                    if (rejected) {
                		listener.onRejected(title, reason);
                    }
                	break;
                case 87:
                	//login sequence
                	
                	//save authorization token
                	roster.sessionId = dp.sessionId;
                	
                	// The challenge from key 94 and the session id saved just above must both be
                	// set before buildLoginPacket runs. That method hashes the password with this
                	// challenge and puts the session id in the login header.
                	roster.challenge = dp.getValue("94");
                	
                	//respond with the login packet
                	transport.send(buildLoginPacket());
                	
                	break;
                case 76:
                	// A service-76 packet from the server is answered with a service-87 packet built
                	// by buildListRequest.
                	transport.send(buildListRequest());
                	break;
                case 75:
                	handleTypingNotice(dp);
                	break;
                case 84:
                	// Service 84 is also the number of the outgoing login packet. When it comes
                	// in, it reports bad credentials.
                	listener.onBadCredentials();
                	break;
                case 85:
                	// Only the first service-85 packet after connect builds the nickname list. Once it
                	// is set, this case falls through to default and the packet is ignored.
                	if (nicknames == null) {
                		readLoginInfo(dp);
                		break;
                	}
                	
                default:
                	break;
            }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return;
    }
    
    /**
     * The last key-14 value is shown as status text. If key 14 is missing, the empty default is
     * shown.
     */
    private void handleMessage(DataPacket dp) {
    	String mytext = "";
    	
    	try {
	    	for (int i=0; i<dp.entries.size(); i++) {
	    		NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
	    		
	    		if (ntv.key.compareTo("14") == 0) {
	    			mytext = ntv.value; 
	    		}
	    	}
    	
    		if (listener != null ) listener.showStatus(mytext);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Messages whose key-3 sender matches the own username are not passed on, so the session's own
     * conference messages coming back are not shown twice.
     */
    private void handleConferenceMessage(DataPacket dp) {
    	String sender = "";
    	String text = "";
    	String group = "";
    	
    	try {
    		for (int i=0; i<dp.entries.size(); i++) {
    			NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
    					
    			if (ntv.key.compareTo("57") == 0) {
    				group = ntv.value;
    			} else if (ntv.key.compareTo("1") == 0) {
    				//owner entry, not used
    			} else if (ntv.key.compareTo("3") == 0) {
    				sender = ntv.value;
    			} else if (ntv.key.compareTo("14") == 0) {
    				text = ntv.value;
    			}
    		}
    	
    		//send if added by remote user
    		if (listener != null && (sender.compareTo(roster.username) != 0) ) listener.onConferenceMessage(sender, text, group);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }

    /**
     * The owner filter on key 52 compares against the owner read so far. If key 1 comes after some
     * key-52 entries, those members are not filtered out.
     */
    private void handleConferenceInvite(DataPacket dp) {
    	String owner = "";
    	String inviter = "";
    	String message = "";
    	String group = "";
    	Vector people = new Vector();

    	try {
    		for (int i=0; i<dp.entries.size(); i++) {
    			NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
    					
    			if (ntv.key.compareTo("57") == 0) {
    				group = ntv.value;
    			} else if (ntv.key.compareTo("1") == 0) {
    				owner = ntv.value;
    			} else  if (ntv.key.compareTo("50") == 0) {
    				inviter = ntv.value;
    			} else  if (ntv.key.compareTo("58") == 0) {
    				message = ntv.value;
    			} else  if (ntv.key.compareTo("52") == 0) {
    				if (ntv.value.compareTo(owner) != 0) {
    					people.addElement(ntv.value);
    				}
    			}
    		}
    		
    		// Own invitations are ignored. This also returns when neither key 50 nor key 1
    		// was present, since both stay empty.
    		if (inviter.compareTo(owner) == 0) return;
    		
    		// The group is found or created before the members are added, then the inviter is
    		// appended after the listed people.
    		Conference conference = findOrCreateConference(group);
			conference.addAll(people);
			conference.add(inviter);
			
    		if (listener != null) listener.showConferenceInvite(message, conference);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    }

    /**
     * Same parsing as handleConferenceInvite, but the inviter is not added to the local group.
     */
    private void handleConferenceAddInvite(DataPacket dp) {
    	String owner = "";
    	String inviter = "";
    	String message = "";
    	String group = "";
    	Vector people = new Vector();

    	try {
    		for (int i=0; i<dp.entries.size(); i++) {
    			NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
    					
    			if (ntv.key.compareTo("57") == 0) {
    				group = ntv.value;
    			} else if (ntv.key.compareTo("1") == 0) {
    				owner = ntv.value;
    			} else  if (ntv.key.compareTo("50") == 0) {
    				inviter = ntv.value;
    			} else  if (ntv.key.compareTo("58") == 0) {
    				message = ntv.value;
    			} else  if (ntv.key.compareTo("52") == 0) {
    				// Unlike handleConferenceInvite, the owner is not left out of the member list
    				// here.
    				people.addElement(ntv.value);
    			}
    		}
    		
    		if (inviter.compareTo(owner) == 0) return;
    		
    		Conference conference = findOrCreateConference(group);
			conference.addAll(people);
			
    		if (listener != null) listener.showConferenceInvite(message, conference);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    }

    /**
     * Keys 57 and 1 are matched only to be skipped. The local conference list is not changed by a
     * decline.
     */
    private void handleConferenceDecline(DataPacket dp) {
    	String sender = "";
    	String reason = "";
    	
    	try {
    		for (int i=0; i<dp.entries.size(); i++) {
    			NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
    			if (ntv.key.compareTo("57") == 0) {}
    			else if (ntv.key.compareTo("1") == 0) {}
    			else if (ntv.key.compareTo("54") == 0) {sender = ntv.value;}
    			else if (ntv.key.compareTo("14") == 0) {reason = ntv.value;}
    		}
    	
    		if (listener != null) listener.showMessage(sender, reason);
    	} catch (Exception ex) {ex.printStackTrace();}
    }
    
    /**
     * Only the last key-53 value is kept, so each packet adds a single member.
     */
    private void handleConferenceLogon(DataPacket dp) {
    	String group = "";
    	String member = "";

    	try {
    		for (int i=0; i<dp.entries.size(); i++) {
    			NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
	        			
    			if (ntv.key.compareTo("57") == 0) {
    				group = ntv.value;
    			} else if (ntv.key.compareTo("1") == 0) {
    				//remote user entry, not used
    			} else if (ntv.key.compareTo("53") == 0) {
    				member = ntv.value;
    			}
    		}
    		
    		// A logon to an unknown group creates that group locally before adding the member.
    		Conference conference = findOrCreateConference(group);
            conference.add(member);
    	} catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Only the last key-56 value is kept, so each packet removes a single member.
     */
    private void handleConferenceLogoff(DataPacket dp) {
    	String group = "";
    	String member = "";
    	
    	try {
    		for (int i=0; i<dp.entries.size(); i++) {
    			NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
        			
    			if (ntv.key.compareTo("57") == 0) {
    				group = ntv.value;
    			} else if (ntv.key.compareTo("1") == 0) {
    				//remote user entry, not used
    			} else if (ntv.key.compareTo("56") == 0) {
    				member = ntv.value;
    			}
    		}
        	
    		// A logoff from an unknown group creates that group locally before removing the member.
    		Conference conference = findOrCreateConference(group);
            conference.remove(member);
    	}
    	catch (Exception ex) {ex.printStackTrace();}
    }
    
    /**
     * Reads the entries as a stream that fills one reused Profile. Key 65 sets the group label,
     * key 7 starts a contact, and keys 241, 223 and 317 set flags on the current contact. For
     * example, 65="F", 7="a", 241, 7="b" sends "a" online in group "F" when "b" starts, and "b" is
     * sent by the final flush.
     */
    private void handleBuddyList(DataPacket dp) {
        String user = "";
        
        Profile rec = new Profile();
        rec.awayMessage = "";
        // Once a 300–303 entry with value 320 sets this, it stays true for the rest of the packet.
        // Every later record then goes to addGroup instead of addContact.
        boolean group = false;
        rec.verified = false;
        rec.level = 1515563606;
        rec.name = null;
        
        try {
	       // With null entries, nothing is sent to the roster and showContactList is not called.
	       if (dp.entries != null) {
	           int i=0;
	           
	           while(i<dp.entries.size()) {
        	       NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
        	       					
        	       if (ntv.key.equals("300")) {
        	          	if (ntv.value.equals("320")) {
                       		// The pending record is flushed before the flag flips, so it is added
                       		// under the flag it was read with.
                       		if (rec.name != null) flushRecord(rec, user, group);
                       		group = true;
        	         	}
        	       } 	else if (ntv.key.equals("301")) {
        	       	if (ntv.value.equals("320")) {
        	    			if (rec.name != null) flushRecord(rec, user, group);
        	    			group = true;
        	       	}	
        	       } 		else if (ntv.key.equals("302")) {
        	       	if (ntv.value.equals("320")) {
        				if (rec.name != null) flushRecord(rec, user, group);
        				group = true;
        	       	}
        		} else if (ntv.key.equals("303")) {
        	       	if (ntv.value.equals("320")) {
                  		if (rec.name != null) flushRecord(rec, user, group);
                  		group = true;
        	       	}
        		} else if (ntv.key.equals("65")) {
        	        	//a new group label starts: write out the previous record
                       	if (rec.name != null) {
                       		flushRecord(rec, user, group);
                        }
                       	// Records flushed from now on take this label. The pending record was
                       	// flushed just above, so it keeps the previous label.
                       	user = ntv.value;
        		} else if (ntv.key.equals("7")) {
               		// This call has no name check because flushRecord skips a record with a null
               		// name. The first key-7 entry therefore flushes nothing.
               		flushRecord(rec, user, group);
               		rec.name = ntv.value;
               		// The level and the online, blocked and muted flags start anew for each record.
               		rec.level = 1515563606;
               		rec.online = rec.blocked = rec.muted = false;
         	} else if (ntv.key.equals("241")) {
         		rec.online = true;
          	} else if (ntv.key.equals("223")) {
          		rec.blocked = true;
          	} else if (ntv.key.equals("317")) {
          		rec.muted = true;
          	}
            i++;
          }
          
          //dump last record
          flushRecord(rec, user, group);
          
          if (listener != null) {
        	  // Called once, after the whole packet has been read.
        	  listener.showContactList();
          }
	       }
       } catch (Exception ex) {
    	   ex.printStackTrace();
       }
    }
    
    /**
     * Setting the name to null after adding marks the record as sent. Without it, the next key-7
     * entry or the final flush would add the same record again.
     */
    private void flushRecord(Profile rec, String user, boolean group) {
    	if (rec == null) return;
    	
    	if (rec.name != null) {
    		rec.group = user;
    		// This depends on the nickname list built from the service-85 login. If it is still
    		// null, this throws and the rest of the list is dropped.
    		rec.nickname = nicknames.translate(rec.name);
    		//process record
    		if (group) {
    			roster.addGroup(rec);
    		} else {
    			roster.addContact(rec);
    		}
    		rec.name = null;
    	}
    }
    
    //update existing user
    private void handleStatus(DataPacket dp) {
        // Collects the fields for one contact into a reused Profile. Each new key-7 entry first
        // pushes the previous contact to the roster and the listener, then resets the fields. Keys
        // 13 and 10 are ignored until a name has been read, but key 19 is kept even before that.
        Profile profile = new Profile();
        
        profile.awayMessage = "";
        profile.level = 1515563606;
        profile.verified = false;
        
      try {
       if (dp.entries != null) {
           for (int i=0; i<dp.entries.size(); i++) {
        	NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
        	
        	if (ntv.key.equals("7")) {
        		// The name is not reset because the next line overwrites it. The group is reset
        		// even though this method never sets it.
        		if (profile.name != null) {
        			//update record in roster
        			this.roster.updateBuddy(profile);
        			if (listener != null) listener.updateContact(profile);
        			
        			profile.awayMessage = "";
        			profile.verified = false;
        			profile.group = "";
        			profile.level = 1515563606;
        		}
        		profile.name = ntv.value;
        	} else if (ntv.key.equals("13")) {
        		if (profile.name != null) {
        	    	// If key 10 comes after key 13, it overrides the level chosen here.
        	    	if (ntv.value.equals("1")) {
        	    		profile.verified = true;
        	    		profile.level = 0;
        	    	} else {
        	    		profile.verified = false;
        	    		profile.level = 1515563606;
        	    	}
        		}
        	} else if (ntv.key.equals("10")) {
        		if (profile.name != null) {
        			// Example: 19="Lunch" followed by 10="1" leaves "Not at home!", while 10="1"
        			// followed by 19="Lunch" leaves "Lunch". Values 0 and 99 keep any earlier
        			// key-19 text, and an unrecognised value restores the starting level.
        			if (ntv.value.equals("0")) {
        	    		profile.level = 0;
        	    	} else if (ntv.value.equals("1")) {
        	    		profile.level = 3;
        	    		profile.awayMessage = "Not at home!";
        	    	} else if (ntv.value.equals("2")) {
        	    		profile.level = 2;
        	    		profile.awayMessage = "Busy!";
        	    	} else if (ntv.value.equals("4")) {
        	    		profile.level = 4;
        	    		profile.awayMessage = "Not at desk!";
        	    	} else if (ntv.value.equals("6")) {
        	    		profile.level = 6;
        	    		profile.awayMessage = "On phone!";
        	    	} else if (ntv.value.equals("9")) {
        	    		profile.level = 9;
        	    		profile.awayMessage = "Step out!";
        	    	} else if (ntv.value.equals("99")) {
        	    		profile.level = 99;
        	    	} else if (ntv.value.equals("999")) {
        	    		profile.level = 999;
        	    		profile.awayMessage = "Idle!";
        	    	} else {
        	    		profile.level = 1515563606;
        	    	}
        		}
        	} else if (ntv.key.equals("19")) {
        		// A null value is stored as an empty string, so callers never see a null away
        		// message from this key.
        		profile.awayMessage = (ntv.value == null ? "" : ntv.value);
        	} else if (ntv.key.equals("300")) {
        		//these flags are read but not acted upon
        		if (ntv.value.equals("320")) {
        		}
        	} else if (ntv.key.equals("301")) {
        		if (ntv.value.equals("320")) {
        		}
        	} else if (ntv.key.equals("302")) {
        		if (ntv.value.equals("320")) {
        		}
        	} else if (ntv.key.equals("303")) {
        		if (ntv.value.equals("320")) {
        		}
        	}
           }
           
           // The last contact has no later key-7 entry to push it, so it is pushed here.
           if (profile.name != null) {
		           //update record in roster
	           this.roster.updateBuddy(profile);
		       if (listener != null) listener.updateContact(profile);
           }
           
           // Runs once per packet with non-null entries, even if the packet named no contact.
           if (listener != null) listener.refreshContacts();
      	 }
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }
      }
      
      //message from a contact
      private void handleIncomingMessage(DataPacket dp) {
    	  // The sender starts as getValue's result for key 4, and each key-4 entry met in the loop
    	  // replaces it. Each key-14 message is delivered with the nearest key-4 value before it,
    	  // so one packet can carry several messages.
    	  String user = dp.getValue("4");
    	  String message = null;
    	  
    	  for (int i=0; i<dp.entries.size(); i++) {
    		  NamedValue ntv = (NamedValue) dp.entries.elementAt(i);
    		  
    		  if (ntv.key.equals("4")) {
    			  user = ntv.value;
    		  } else if (ntv.key.equals("14")) {
    			  message = ntv.value;
    			  if (user != null && user.length() > 0 && listener != null) {
                      // There is no local try block. An exception here, such as from a null
                      // nickname list, is caught in dispatch and drops the remaining messages.
                      listener.onMessage(user, nicknames.translate(user), message);
    			  }
    		  }
    	  }
      }
            
      private void handleTypingNotice(DataPacket dp) {
    	  TypingNotice notice = new TypingNotice();
    	  String contactName = dp.getValue("4");
    	  String kind = dp.getValue("49");
    	  String response = dp.getValue("13");
    	  boolean typing = false;
    	  
    	  if (response.equals("1")) typing = true;
      }
      
      /**
       * The transport's listener is set before transport.connect is called. If connect fails, no
       * packet is sent and false is returned, but the roster, server info and new transport stay
       * in place.
       */
      public final boolean connect(AccountInfo connectInfo, ServerInfo connectServer) {
    	  nicknames = null;
          this.roster = connectInfo;
          this.serverInfo = connectServer;
          transport = new Transport();
          transport.listener = this;
          if (transport.connect(this.serverInfo.host, this.serverInfo.port)) {
        	  // By the dispatch cases, a service-76 reply from the server triggers the service-87
        	  // request, and an 87 reply triggers the login packet.
        	  transport.send(buildPingPacket());
              return true;
          } else {
              return false;
          }
      }

      /**
       * sendStatus puts 86 in the header and "86" under key 10. Exceptions from close are printed,
       * not thrown, so this method always returns normally.
       */
      public final void disconnect() {
    	  // The status and conference logoff packets go out before the transport is closed. Closing
    	  // first would leave them unsent.
    	  sendStatus("", (byte) 0x56);
    	  leaveConferences();
    	  
          try {
        	  transport.close();
          } catch (Exception ex) {
        	  ex.printStackTrace();
          }
          return;
      }
      
      //@76 packet sent right after the connection opens
      private byte[] buildPingPacket() {
    	  // The session id is all zeros because no id has been received yet. The packet carries no
    	  // entries.
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 76;
          dp.status = 0;
          dp.sessionId = new byte[] {0, 0, 0, 0};
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          
          return arrayOfByte;
      }
      
      /**
       * Sent in answer to service 76, before case 87 stores a session id, so the header uses zeros
       * here too.
       */
      private byte[] buildListRequest() {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 87;
          dp.status = 0;
          dp.sessionId = new byte[] {0, 0, 0, 0};
          dp.addEntry("1", roster.username);
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          
          return arrayOfByte;
      }
      
      private byte[] buildLoginPacket() {
          DataPacket dp = new DataPacket();
          System.out.println("Starting........");
          // Needs roster.challenge, which case 87 sets just before calling this method. Index 0 of
          // the result goes under key 6 and index 1 under key 96.
          String[] hashResult = Hasher.hashCredentials(roster.password, roster.challenge);
          System.out.println("End........");
          dp.version = serverInfo.type;
          dp.service = 84;
          
          if (roster.invisible) {
        	  // The header status field depends on invisible: 12 when it is set, 85
        	  // otherwise.
        	  dp.status = 12;
          } else {
        	  dp.status = 85;
          }
          
          dp.sessionId = roster.sessionId;
          
          dp.addEntry("0", roster.username);
          dp.addEntry("6", hashResult[0] );
          dp.addEntry("96", hashResult[1] );

          // Key 2 is passed to addEntry twice, first with the username and later with "1". Both
          // calls happen in this order.
          dp.addEntry("2", roster.username);
          dp.addEntry("1", roster.username);

          dp.addEntry("192", "-1");
          dp.addEntry("135", roster.version);
          
          dp.addEntry("148", "360");

          dp.addEntry("2", "1");
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          
          return arrayOfByte;
      }

      /**
       * The recipient from message.label goes under key 5, the text under key 14 and the own
       * username under key 1. The packet is sent at once and changes no local state.
       */
      public final void sendMessage(LabelPair message) {
          DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 6;
          dp.status = 1515563606;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", roster.username);
          dp.addEntry("5", message.label);
          dp.addEntry("14", message.value);

          dp.addEntry("97", "1");
          dp.addEntry("64", "0");

          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      /**
       * Carries only the username. An incoming service-18 packet is ignored by dispatch.
       */
      public final void sendKeepAlive() {
          DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 18;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", roster.username);

          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      /**
       * Only status 99 carries the note. For any other code, the note argument is not sent.
       */
      public final void sendStatus(String note, byte status) {
          DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 3;
          // The status byte is sent both in the header status field and as decimal text under key
          // 10. For example, 99 gives "99".
          dp.status = status;
          dp.sessionId = roster.sessionId;

          dp.addEntry("10", status + "");
          System.out.println("status code = " + status);
          
          if (status == 99) {
        	  //custom status carries the note text
        	  dp.addEntry("19", note);
        	  dp.addEntry("47", "0");
          }

          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      /**
       * Each name comes from the list itself, so findOrCreateConference inside
       * sendConferenceLogoff finds the group and adds nothing while the loop is running.
       */
      private void leaveConferences() {
    	  for (int i=0; i<conferences.size(); i++) {
    		  Conference conference = (Conference) conferences.elementAt(i);
    		  // One logoff packet is sent per local group before the list is cleared. An empty
    		  // list sends nothing.
    		  sendConferenceLogoff(roster.username, conference.name);
    	  }
    	  
    	  //clear local groups
    	  conferences.removeAllElements();
      }
      
      /**
       * Service 0x83 is 131. Only a packet is sent, and the local roster is left unchanged.
       */
      public final void sendContactAdd(String user, String id, String groupLabel) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 0x83;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("65", groupLabel);
          dp.addEntry("97", "1");
          dp.addEntry("216", user);
          dp.addEntry("1", user);
          dp.addEntry("302", "319");
          dp.addEntry("300", "319");
          //id of contact
          dp.addEntry("7", id);
          dp.addEntry("334", "0");
          dp.addEntry("301", "319");
          dp.addEntry("303", "319");
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }

      /**
       * Only a packet is sent, and the local roster is left unchanged.
       */
      public final void sendContactRemove(String user, String name, String groupLabel) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 132;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", user);
          dp.addEntry("7", name);
          dp.addEntry("65", groupLabel);
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      /**
       * For user "me" and slots [me, a, b], the packet gets 52="a" and 52="b", but the local group
       * receives all three slots. The local update happens before encoding, so it stays even if
       * sending throws.
       */
      public final void sendConferenceInvite(String user, String name, String controller, Vector slots, String group) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 24;	//0x18;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", user);
          dp.addEntry("50", name);
          dp.addEntry("57", group);
          //channel value
          dp.addEntry("58", controller);
          dp.addEntry("13", "0");
          
          for (int i=0; i<slots.size(); i++) {
        	  if (user.compareTo((String) slots.elementAt(i)) != 0) {
        		  dp.addEntry("52", (String) slots.elementAt(i));
			  }  
          }
          
          Conference conference = findOrCreateConference(group);

          //update data structure
          conference.addAll(slots);
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      public final void sendConferenceAddInvite(String user, String name, String controller, String group) {
    	  //ignore our own user
    	  if (user.compareTo(roster.username) == 0) return;
    	  
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 28;
          dp.status = 0;
          dp.sessionId = roster.sessionId;
          
          dp.addEntry("1", user);
          dp.addEntry("57", group);
          dp.addEntry("51", name);
          //controller
          dp.addEntry("58", controller);          
          dp.addEntry("13", "0");
                	  
            Conference conference = findOrCreateConference(group);
            
            // Each existing member is listed under both key 52 and key 53. The invitee is added
            // only after the loop, so it does not appear in its own invitation.
            for (int i=0; i<conference.members.size(); i++) {
        	  String m = (String) conference.members.elementAt(i);
        		dp.addEntry("52", m);
        	  dp.addEntry("53", m);
          }
          
          conference.add(name);
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      /**
       * The name argument goes under key 14, the key that handleConferenceDecline reads as the
       * reason. Declining an unknown group leaves an empty local group behind.
       */
      public final void sendConferenceDecline(String user, String name, String group) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 0x1A;
          dp.status = 0;
          dp.sessionId = roster.sessionId;
          
          dp.addEntry("1", user);
          dp.addEntry("57", group);
          dp.addEntry("14", name);
          
          Conference conference = findOrCreateConference(group);

          for (int i=0; i<conference.members.size(); i++) {
        	  String user2 = (String) conference.members.elementAt(i);
        	  dp.addEntry("3", user2);
          }
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }

      /**
       * Every local member goes under key 53, including the sender if the sender is in the group.
       */
      public final void sendConferenceMessage(String user, String text, String group) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 0x1D;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", user);
          dp.addEntry("57", group);
          dp.addEntry("14", text);
          dp.addEntry("97", "1");
          
          Conference conference = findOrCreateConference(group);
          for (int i=0; i<conference.members.size(); i++) {
        	  String user2 = (String) conference.members.elementAt(i);
        	  dp.addEntry("53", user2);
          }
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }

      /**
       * Members are listed under key 3. An unknown group is created empty here, so the packet then
       * has no member entries.
       */
      public final void sendConferenceLogon(String user, String group) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 0x19;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", user);
          dp.addEntry("57", group);
          
          Conference conference = findOrCreateConference(group);

          for (int i=0; i<conference.members.size(); i++) {
        	  String user2 = (String) conference.members.elementAt(i);
        	  dp.addEntry("3", user2);
          }
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }

      
      /**
       * Called by leaveConference and leaveConferences. It lists the local members under key 3 but
       * does not remove the group itself.
       */
      private void sendConferenceLogoff(String user, String group) {
    	  DataPacket dp = new DataPacket();
          dp.version = serverInfo.type;
          dp.service = 0x1B;
          dp.status = 0;
          dp.sessionId = roster.sessionId;

          dp.addEntry("1", user);
          dp.addEntry("57", group);
          
          Conference conference = findOrCreateConference(group);

          for (int i=0; i<conference.members.size(); i++) {
        	  String user2 = (String) conference.members.elementAt(i);
        	  dp.addEntry("3", user2);
          }
          
          byte[] arrayOfByte = PacketCodec.encodePacket(dp);
          transport.send(arrayOfByte);
      }
      
      public final void leaveConference(String user, String group) {
    	  // sendConferenceLogoff creates the group locally if it is unknown, so the loop below finds
    	  // and removes it either way.
    	  sendConferenceLogoff(user, group);
          for (int i=0; i<conferences.size(); i++) {
        	  Conference g = (Conference) conferences.elementAt(i);
        	  //find
        	  if (g.name.compareTo(group) == 0) {
        		  // Only the first match is removed. findOrCreateConference never adds a
        		  // second group with the same name.
        		  conferences.removeElement(g);
        		  break;
        	  }
          }
      }
      
      /**
       * This is a linear search by exact name. An unknown name gets a new empty group added to
       * conferences, so any packet built from it carries no member entries.
       */
      private Conference findOrCreateConference(String group) {
    	  for (int i=0; i<conferences.size(); i++) {
    		  Conference g = (Conference) conferences.elementAt(i);
    		  // compareTo returns 0 only for identical strings, so the match is case-sensitive.
    		  if (g.name.compareTo(group) == 0) {
    			  return g;
    		  } 
    	  }
    	  //create if not found
    	  Conference record = new Conference(group);
    	  conferences.addElement(record);
    	  return record;
      }
      
      /**
       * Public entry point for incoming bytes. Decoding and the matching handler both finish
       * before this returns.
       */
      public final void onReceive(byte[] buffer, int len) {
    	  receiveBytes(buffer, len);
      }
      
      /**
       * Forwards to the listener without a null check.
       */
      public final void notifyNetworkError() {
    	  listener.showNetworkError();
      }
      
      /**
       * Forwards to the listener without a null check.
       */
      public final void notifyConnectFailed() {
    	  listener.onConnectFailed();
      }

}
