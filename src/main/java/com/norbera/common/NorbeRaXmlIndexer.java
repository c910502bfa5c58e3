/*
 * Scans an XML-like source file byte by byte with a small hand-written state machine, finds a top
 * element and then records the start offset of each following occurrence of a target element,
 * writing them to a companion .idx file of fixed 24-character lines. Index drives the scan through
 * FindElement and emits lines with WriteIndexItem and WriteIndexHeader, while a caller-supplied
 * handler turns each element's attributes into the UID stored beside its offset. The index holds a
 * header line with the item count, one UID,offset line per element, and a final line giving the
 * end offset of the last element. The lookup methods reopen that index read-only, seek straight to
 * line index+1, and cut the source file between two consecutive offsets to rebuild a
 * NorbeRaElement. Shared scratch buffers and a lazily built map mean calls on one instance should
 * not overlap.
 */
package com.norbera.common;

import android.util.Log;

import com.norbera.common.Manifest.NorbeRaElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.TreeMap;

public class NorbeRaXmlIndexer {
    /**
     * Width of every index line, newline included; all offset arithmetic below multiplies line
     * numbers by it, so header, item and end lines must each be exactly this many bytes.
     */
    private static int LINE_BYTE_LEN = 24;
    /**
     * Index file opened lazily by GetIndexFile and kept for all later lookups; it stays null while
     * the file can't be opened, so each lookup retries the open.
     */
    private RandomAccessFile raf = null;
    private NorbeRaXmlIndexerHandler handler = null;
    /**
     * Source file name; its last four characters are cut off and replaced with .idx to name the
     * index, so it must be at least four characters long.
     */
    private String filename = "";
    /**
     * Name of the enclosing element: Index finds it first and only then searches for tarElem; it
     * is also the name passed to the handler for every index line.
     */
    private String topElem = "";
    private String tarElem = "";
    private String subElem = "";


    // Implemented by callers to build the UID written for each indexed element
    public interface NorbeRaXmlIndexerHandler {
        /**
         * Returns the text stored before the comma on each index line; Index passes topElem as
         * name, the parsed attribute names and values in matching order, and the running item
         * count, and for the final end-offset line both lists are null.
         */
        public String CreateUID(String name, ArrayList<String> attrNameList, ArrayList<String> attrValList,
                                int cnt);
    }


    /**
     * Only stores its arguments; no file is touched until Index or a lookup runs.
     */
    public NorbeRaXmlIndexer(String file, String top, String tar, String sub,
                                NorbeRaXmlIndexerHandler handler) {
        this.handler = handler;
        filename = file;
        topElem = top;
        tarElem = tar;
        subElem = sub;
    }

    // Finds element.
    // in, the file
    // elemNameList, the list of elements to look for
    // depth, the iterator thru the elemNameList array for this element to look for
    // posList, is array of markers in the file to mark positions
    private final int CNT = 0;
    /**
     * Slot numbers in the four-entry posList: CNT holds bytes consumed so far, START the offset of
     * the last matching '<', STOP an end offset for the tag, OPEN a status code.
     */
    private final int START = 1;
    private final int STOP = 2;
    /**
     * OPEN values used below: 1 the element is still open after its start tag, 0 it closed itself
     * with '/', -2 a matching closing tag was passed, -1 end of file or, in FindElementName, a
     * closing tag.
     */
    private final int OPEN = 3;

    /**
     * States of FindElement's parser: wait for '<', read the tag name, then cycle through
     * attribute name, '=' and quoted value until '>' ends the tag.
     */
    final int STATE_FIND_OPEN = 0;
    final int STATE_FIND_SPACE = 1;
    final int STATE_FIND_ATTR_NAME_START = 2;
    final int STATE_FIND_ATTR_NAME = 3;
    final int STATE_FIND_ATTR_VAL = 4;
    final int STATE_ATTR_VAL = 5;
    final int STATE_FIND_CLOSE = 6;
    final int STATE_CLOSE = 7;

    /**
     * Scratch space for one index line, used by both the readers and the writers, so calls on one
     * instance must not overlap.
     */
    private byte[] buffer = new byte[LINE_BYTE_LEN];
    private char[] cBuffer = new char[LINE_BYTE_LEN];
    /**
     * Maps UID to line index; its case-insensitive ordering makes lookups ignore letter case, so
     * UIDs that repeat or differ only by case keep just the later line.
     */
    TreeMap<String, Integer> map = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Advances through in until a tag named elemNameList[depth] is complete, counting bytes in a
     * local copy of posList[CNT] and writing it back only on success. Attribute names and values
     * are appended to the given lists in pairs. Returns true when the tag closes, false on end of
     * file (OPEN becomes -1) or on a read error; a matching closing tag such as </item> sets OPEN
     * to -2 but doesn't end the search.
     */
    public boolean FindElement(RandomAccessFile in, ArrayList<String> elemNameList, int depth, ArrayList<Integer> posList,
                                ArrayList<String> attrNameList, ArrayList<String> attrValList) {
        int state = STATE_FIND_OPEN;
        boolean foundPossibleEnd = false;
        boolean foundCloseTag = false;
        int value;
        char c;
        int cnt = posList.get(CNT);

        // Assume an open element until the tag shows otherwise.
        posList.set(OPEN, 1);

        while (state != STATE_CLOSE) {
            try {
                value = in.read();
                if (value != -1) {
                    // read returns a single byte, so a multi-byte character is handled as separate
                    // bytes here.
                    c = (char) value;
                } else {
                    posList.set(OPEN, -1);
                    return (false);
                }

                if (state == STATE_FIND_OPEN) {
                    if (c == '<') {
                        // Clearing at each '<' lets a tag that turns out not to match be dropped
                        // by simply waiting for the next '<'.
                        if (elemTagBuffer.length() > 0) elemTagBuffer.delete(0, elemTagBuffer.length());
                        if (attrNameBuffer.length() > 0) attrNameBuffer.delete(0, attrNameBuffer.length());
                        if (attrValBuffer.length() > 0) attrValBuffer.delete(0, attrValBuffer.length());
                        posList.set(START, cnt);
                        state = STATE_FIND_SPACE;
                    }
                } else if (state == STATE_FIND_SPACE) {
                    // A space ends the tag name; only a matching name, compared exactly with case,
                    // goes on to attribute parsing, and any other tag is skipped.
                    if (c == ' ') {
                        if (elemTagBuffer.toString().equals(elemNameList.get(depth)))
                            state = STATE_FIND_ATTR_NAME_START;
                        else
                            state = STATE_FIND_OPEN;
                    } else if (c == '/') {
                        // Marks a '/' either before the name (a closing tag) or after it
                        // (self-closing); letters after it turn it into foundCloseTag.
                        foundPossibleEnd = true;
                    } else if (c == '>') {
                        // For <item/> the slash stays foundPossibleEnd and OPEN becomes 0; for
                        // </item> the letters after the slash set foundCloseTag, OPEN becomes -2
                        // and scanning goes on; plain <item> returns with OPEN still 1.
                        if (elemTagBuffer.toString().equals(elemNameList.get(depth))) {
                            // STOP, the offset just past this '>', is set only on this path; tags
                            // with attributes leave STOP as it was.
                            posList.set(STOP, cnt + 1);
                            if (foundPossibleEnd) {
                                posList.set(OPEN, 0);
                                state = STATE_CLOSE;
                            } else if (foundCloseTag) {
                                posList.set(OPEN, -2);
                                state = STATE_FIND_OPEN;
                            } else
                                state = STATE_CLOSE;
                        } else
                            state = STATE_FIND_OPEN;
                    } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        if (foundPossibleEnd) {
                            foundCloseTag = true;
                            foundPossibleEnd = false;
                        }
                        elemTagBuffer.append(c);
                    }

                } else if (state == STATE_FIND_CLOSE) {
                    if (c == '>') {
                        state = STATE_CLOSE;
                    }
                } else if (state == STATE_FIND_ATTR_NAME_START) {
                    // With attributes, '>' ends the tag; a '/' marks it self-closing but parsing
                    // still waits for the '>' after it.
                    if (c == '>') {
                        state = STATE_CLOSE;
                    } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                        attrNameBuffer.append(c);
                        state = STATE_FIND_ATTR_NAME;
                    } else if (c == '/') {
                        posList.set(OPEN, 0);
                    }
                } else if (state == STATE_FIND_ATTR_NAME) {
                    // '=' completes a name; spaces and other non-letters between the name and '='
                    // are ignored, and names keep only letters.
                    if (c == '=') {
                        attrNameList.add(attrNameBuffer.toString());
                        attrNameBuffer.delete(0, attrNameBuffer.length());
                        state = STATE_FIND_ATTR_VAL;
                    } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                        attrNameBuffer.append(c);
                } else if (state == STATE_FIND_ATTR_VAL) {
                    // Only a double quote opens a value; everything before it is skipped.
                    if (c == '"')
                        state = STATE_ATTR_VAL;
                } else if (state == STATE_ATTR_VAL) {
                    // The closing quote stores the value, keeping the two lists in step, and
                    // returns to look for another attribute; values keep only letters and digits.
                    if (c == '"') {
                        attrValList.add(attrValBuffer.toString());
                        attrValBuffer.delete(0, attrValBuffer.length());
                        state = STATE_FIND_ATTR_NAME_START;
                    } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                        attrValBuffer.append(c);
                }

                // Counted after the character is handled, so START holds the offset of '<' itself
                // and STOP (cnt + 1) the offset just past '>'.
                cnt++;
            } catch (IOException ex) {
                if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                        "IOException: " + ex.getLocalizedMessage());
                return (false);
            }
        }

        // Makes sure the shared nameList field has a first slot before the shared stringBuffer
        // text is put there.
        if (nameList.size() == 0) {
            nameList.add("");
        }
        nameList.set(0, stringBuffer.toString());
        // Writing back CNT lets the next call keep counting from where this one stopped, matching
        // how far the file pointer has moved.
        posList.set(CNT, cnt);
        return (true);
    }

    /**
     * Fields used by FindElement's last step; FindElementName uses a caller-supplied list and a
     * local buffer of the same names.
     */
    ArrayList<String> nameList = new ArrayList<String>();
    StringBuffer stringBuffer = new StringBuffer();
    /*
        Args: in
              posList 
              nameList
      Return: true if element name was found
              false if element name was not found or END of file
    */
    public boolean FindElementName(RandomAccessFile in, ArrayList<Integer> posList, ArrayList<String> nameList) {
        // Reads a tag name starting just after '<', as left by FindStartElement, then the rest of
        // the tag through '>'. For 'br/>' the name is 'br' and OPEN becomes 0; for 'item a="x/y">'
        // the 'y' after the slash clears foundPossibleEnd, so OPEN is 1; for '/item>' the leading
        // slash is kept, the name is '/item' and OPEN is -1.
        boolean stopParsing = false;
        boolean endFound = false;
        boolean foundPossibleEnd = false;
        boolean foundPossibleParentEnd = false;
        StringBuffer stringBuffer = new StringBuffer();

        while (!stopParsing) {
            try {
                int value = in.read();
                if (value == -1) {
                    posList.set(OPEN, -1);
                    return (false);
                }

                char c = (char) value;
                // The name ends at a space, a '>' or a '/' that follows at least one character.
                if (c == ' ' || c == '>' || ((stringBuffer.length() > 0) && (c == '/'))) {
                    endFound = true;
                }

                if (c == '/') {
                    if (stringBuffer.length() == 0) {
                        foundPossibleParentEnd = true;
                    } else {
                        foundPossibleEnd = true;
                    }
                }

                if (c == '>') {
                    // STOP takes the count before this '>' is added, i.e. the offset of '>'
                    // itself, unlike FindElement's STOP which points past it.
                    posList.set(STOP, posList.get(CNT));

                    if (foundPossibleEnd) {
                        posList.set(OPEN, 0);
                    } else if (foundPossibleParentEnd) {
                        posList.set(OPEN, -1);
                    } else {
                        posList.set(OPEN, 1);
                    }
                    stopParsing = true;
                } else if (foundPossibleEnd) {
                    foundPossibleEnd = false;
                }

                // Once the name has ended, the rest of the tag is only read and counted.
                if (!endFound)
                    stringBuffer.append(c);

                // Our offset calculation is setup for a byte location, so when we
                // read chars from the file we need to add the number of BYTES the char maps to
                if (value <= 255)
                    posList.set(CNT, posList.get(CNT) + 1);
                else if (value <= 65535)
                    posList.set(CNT, posList.get(CNT) + 3);
                else if (value <= 16777215)
                    posList.set(CNT, posList.get(CNT) + 3);
                else if (value <= -1)
                    posList.set(CNT, posList.get(CNT) + 4);
            } catch (IOException ex) {
                if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                        "IOException: " + ex.getLocalizedMessage());
                return (false);
            }
        }

        if (nameList.size() == 0) {
            nameList.add("");
        }
        nameList.set(0, stringBuffer.toString());
        return (true);
    }

    /*
        Args: in
          posList 
      Return: true if start element was found
      		  false if start element was not found or END of file
    */
    public boolean FindStartElement(RandomAccessFile in, ArrayList<Integer> posList) {
        try {
            // Starting at 0 makes the loop read at least once; it consumes bytes up to and
            // including the next '<', adding each to CNT, and returns false at end of file without
            // touching OPEN.
            int value = 0;
            while ((char) value != '<') {
                value = in.read();
                if (value == -1)
                    return (false);

                if (value <= 255)
                    posList.set(CNT, posList.get(CNT) + 1);
                else if (value <= 65535)
                    posList.set(CNT, posList.get(CNT) + 3);
                else if (value <= 16777215)
                    posList.set(CNT, posList.get(CNT) + 3);
                else if (value <= -1)
                    posList.set(CNT, posList.get(CNT) + 4);
            }
        } catch (IOException ex) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "IOException: " + ex.getLocalizedMessage());
            return (false);
        }

        return (true);
    }

    public boolean WriteIndexHeader(int cnt, RandomAccessFile indexRAF) {
        // Builds the header line: the count in decimal at the left, spaces after it and a newline
        // in the last byte, so 42 gives '42', 21 spaces and '\n'.
        for (int i = 0; i < LINE_BYTE_LEN; i++) {
            buffer[i] = (byte) ' ';
            if (i == (LINE_BYTE_LEN - 1))
                buffer[i] = '\n';
        }

        String st = cnt + "";
        // This getBytes form keeps the low byte of each char, which is enough for the digits and
        // minus sign of an int.
        st.getBytes(0, st.length(), buffer, 0);

        try {
            // Written at indexRAF's current position, which for a freshly opened file is offset 0,
            // over the blank line WriteIndexItem reserved.
            indexRAF.write(buffer);
            return (true);
        } catch (IOException ex) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "Unable to write: " + ex.getLocalizedMessage());
            return (false);
        }
    }

    public boolean WriteIndexItem(int cnt, String name, ArrayList<String> attrNameList,
                                  ArrayList<String> attrValList, int startPos, Writer fw) {
        // The first item is preceded by 24 spaces with no newline, holding the place of the header
        // line that Index later writes through WriteIndexHeader.
        if (cnt == 0) {
            for (int i = 0; i < LINE_BYTE_LEN; i++) {
                cBuffer[i] = ' ';
            }

            try {
                fw.write(cBuffer, 0, LINE_BYTE_LEN);
            } catch (IOException ex) {
                if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                        "Unable to write: " + ex.getLocalizedMessage());
                return (false);
            }
        }

        // Clears leftovers from a longer previous line so the padding stays spaces.
        for (int i = 0; i < LINE_BYTE_LEN; i++)
            buffer[i] = (byte) ' ';

        String st;
        st = handler.CreateUID(name, attrNameList, attrValList, cnt);
        // A line reads UID,offset; UID 'P7' at start 5012 gives 'P7,5012', 16 spaces and a
        // newline.
        st += ("," + startPos);

        // The text must fit in 24 bytes or getBytes throws IndexOutOfBoundsException; a 24th
        // character would be replaced by the newline below.
        st.getBytes(0, st.length(), buffer, 0);

        for (int i = 0; i < LINE_BYTE_LEN; i++) {
            cBuffer[i] = (char) buffer[i];
            if (i == (LINE_BYTE_LEN - 1))
                cBuffer[i] = '\n';
        }

        try {
            fw.write(cBuffer, 0, LINE_BYTE_LEN);
            return (true);
        } catch (IOException ex) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "Unable to write: " + ex.getLocalizedMessage());
            return (false);
        }
    }
    
    public static String GetIndexFilePath(String indexName){
            // Cuts the last four characters and appends .idx before handing the name to
            // ApplicationData.GetLocalPath, so 'talks.xml' becomes 'talks.idx'.
            return ApplicationData.GetLocalPath(indexName.substring(0,
                            indexName.length()-4) + ".idx", "");
    }

    public RandomAccessFile GetIndexFile() {
        // Opened read-only once; a failure logs and returns null, leaving raf null so the next
        // call tries again.
        if (raf == null) {

            String path = GetIndexFilePath(filename);

            File indexFile = new File(path);
            try {
                raf = new RandomAccessFile(indexFile, "r");
            }
            catch (FileNotFoundException fe) {
                Log.e("NorbeRaXmlIndexer", "GetOffset: Unable to create RandomAccessFile: " +
                        path);
            }
        }
        return (raf);
    }

    public int GetNumIndices() {
        RandomAccessFile raf = GetIndexFile();
        if (raf != null) {
            try {
                // Header and end-offset lines aren't items, hence minus 2: three items make five
                // lines, 120 bytes, and 120 / 24 - 2 = 3. Returns -1 when the file can't be opened
                // or measured.
                return ((int) (raf.length() / LINE_BYTE_LEN) - 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (-1);
    }

    public long GetOffset(int index) {

        try {
            RandomAccessFile indexRAF = GetIndexFile();
            if (indexRAF != null) {
                // Accepts index equal to the item count, which addresses the end-offset line
                // GetElement needs for the last item.
                if ((LINE_BYTE_LEN * index) < indexRAF.length()) {
                    // Line index+1 skips the header, so index 0 reads bytes 24 to 47.
                    indexRAF.seek(LINE_BYTE_LEN * (index + 1));
                    indexRAF.read(buffer, 0, LINE_BYTE_LEN);
                    String s = new String(buffer);
                    String[] parts = s.split(",");
                    // trim drops the padding spaces and newline before parsing.
                    s = parts[1].trim();
                    return (Integer.parseInt(s));
                } else
                    if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                            "GetOffset: index exceeds length of index file");
            } else
                if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                        "GetOffset: Unable to create random access file");
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "GetOffset exception: " + e.getLocalizedMessage());
        }
        // -1 covers a missing index file, an index past the end and a read error alike.
        return (-1);
    }

    public String GetUID(int index) {

        try {
            RandomAccessFile indexRAF = GetIndexFile();

            if (indexRAF != null) {
                if ((LINE_BYTE_LEN * index) < indexRAF.length()) {
                    indexRAF.seek(LINE_BYTE_LEN * (index + 1));
                    indexRAF.read(buffer, 0, LINE_BYTE_LEN);
                    String s = new String(buffer);
                    String[] parts = s.split(",");
                    // The UID is returned as stored, untrimmed; any failure yields an empty
                    // string, not null.
                    return (parts[0]);
                } else if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXmlIndexer", "GetUID: index exceeds length of index file");
                }
            } else if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXmlIndexer", "GetUID: Unable to create random access file");
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXmlIndexer", "GetUID exception: " + e.getLocalizedMessage());
            }
        }
        return ("");
    }

    public static boolean IndexExists(String fName) {
        String idxName = fName.substring(0, fName.length() - 4);
        // Looks for the .idx under the package's internal files folder, built here from the
        // package name; fName's last four characters are replaced by .idx.
        String idxFilePath = "/data/data/" + ApplicationData.GetPackageName() + "/files/" + idxName +
                ".idx";
        File indexFile = new File(idxFilePath);
        boolean ret = true;
        if (!indexFile.exists()) {
            ret = false;
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXmlIndexer", "Index does not exist " + idxFilePath);
            }
        }

        return ret;
    }

    // in an XML file, if there existed multiple elements with the same primary key,
    // ie a list of lectureIds linked to a participantId
    // this will get a list of NorbeRaElements containing those UIDs
    public boolean GetElementList(String uid, ArrayList<NorbeRaElement> elemList) {
        // Scans every index line in order and compares UIDs exactly, case included, unlike the
        // case-insensitive map. Each match adds the element from GetElement(i), which is null when
        // reading fails; returns true if at least one line matched, and with no index file n is -1
        // so nothing is scanned.
        boolean ret = false;
        String id = "";
        int n = GetNumIndices();
        for (int i = 0; i < n; i++) {
            id = GetUID(i);
            if (id != null) {
                if (ApplicationData.EP_DEBUG) {
                    Log.i("NorbeRaXmlIndexer", "UID: " + id + " uid: " + uid);
                }
                if (id.equals(uid)) {
                    elemList.add(GetElement(i));
                    ret = true;
                }
            }
        }

        return ret;
    }

    // this function returns the index of a particular id
    public int GetElementIndex(String id) {
        // Built on first use; while the index is missing or empty the map stays empty, so each
        // call scans again.
        if (map.size() == 0) {
            GenerateMap();
        }

        Integer idx = map.get(id);
        // -1 when the UID isn't in the map.
        return (idx != null) ? idx.intValue() : -1;
    }

    public boolean GenerateMap() {
        // Adds each line's UID with its index to the existing map without clearing it first, so a
        // repeated UID ends with its highest index. Always returns true.
        int n = GetNumIndices();
        String id;
        for (int i = 0; i < n; i++) {
            id = GetUID(i);
            if (id != null) {
                map.put(id, i);
            }
        }
        return true;
    }

    // looks up the index of the id in the map and returns the element itself
    public NorbeRaElement GetElement(String id) {
        // Same lazy build as GetElementIndex; null when the UID is unknown or the element can't be
        // read.
        if (map.size() == 0) {
            GenerateMap();
        }

        Integer idx = map.get(id);

        NorbeRaElement e = null;
        if (idx != null) {
            e = GetElement(idx.intValue());
        }
        return e;
    }

    public NorbeRaElement GetElement(int index) {
        // Indexes at or past the item count give null, as does every index when the index file is
        // missing and n is -1.
        int n = GetNumIndices();
        if (index >= n) {
            return null;
        }

        // The element spans from its own stored offset to the next line's offset, each less one;
        // for the last item the next line is the end-offset line. Stored offsets 100 and 250 give
        // bytes 99 to 248, 150 bytes.
        long offset = GetOffset(index);
        offset--;
        long offset2 = GetOffset(index + 1);
        offset2--;

        if (offset == -1)
            return null;

        try {
            // setup the path
            String path = "/data/data/" + ApplicationData.GetPackageName() + "/files/" + filename;
            File fi = new File(path);
            try {
                // The source is read from the internal files folder under filename, through a new
                // handle opened on each call.
                RandomAccessFile raf = new RandomAccessFile(fi, "r");

                raf.seek(offset);

                long diff = offset2 - offset;
                // A span of zero or less, as when the offsets are out of order or GetOffset
                // failed, only produces a log line and null.
                if (diff > 0) {
                    byte[] buf = new byte[((int) diff)];
                    raf.read(buf, 0, (int) diff);

                    ByteArrayInputStream bis = new ByteArrayInputStream(buf);
                    // NorbeRaElement parses just this slice from an in-memory stream.
                    NorbeRaElement e = new NorbeRaElement(bis);
                    if (e != null) {
                        raf.close();
                        return (e);
                    }
                } else if (ApplicationData.EP_DEBUG) {
                    Log.e("NorbeRaXmlIndexer", "Invalid offset difference: " + offset2 + "-" + offset + "= " + diff);
                }
            } catch (FileNotFoundException e) {
                if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                        "FileNotFoundException: " + e.getLocalizedMessage());
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "IOException: " + e.getLocalizedMessage());
        }
        return (null);
    }

    public boolean Index() {
        RandomAccessFile in;
        // Counts item lines written so far; it becomes the header count.
        int cnt = 0;

        // Item lines go to an .idx beside the source under the external path; the header is later
        // written to the .idx in the internal files folder.
        String inPath = ApplicationData.GetExternalPath() + filename;
        if (ApplicationData.EP_DEBUG) {
            Log.i("NorbeRaXmlIndexer", "Indexing: " + inPath);
        }
        File fi = new File(inPath);

        in = null;
        try {
            in = new RandomAccessFile(fi, "r");
        } catch (FileNotFoundException e) {
            if (ApplicationData.EP_DEBUG) Log.i("NorbeRaXmlIndexer", "file exception");
            return (false);
        }

        FileWriter fw = null;
        try {
            String outFile = ApplicationData.GetExternalPath() +
                    filename.substring(0, filename.length() - 4) + ".idx";
            if (ApplicationData.EP_DEBUG) Log.i("NorbeRaXmlIndexer", "Writing index to: " + outFile);
            fw = new FileWriter(outFile);
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer", "Unable to open: " + e.getLocalizedMessage());
            return (false);
        }

        // Depth 0 is the top element and depth 1 the target; the first FindElement call only skips
        // ahead to the top element.
        ArrayList<String> elemNameList = new ArrayList<String>();
        ArrayList<Integer> posList = new ArrayList<Integer>();
        int depth = 0;

        elemNameList.add(topElem);
        elemNameList.add(tarElem);

        Integer open = 0;
        // Slots in order CNT, START, STOP, OPEN, all starting at 0 so offsets count from the
        // file's first byte.
        posList.add(0);
        Integer start = 0;
        posList.add(start);
        Integer stop = 0;
        posList.add(stop);
        open = 0;
        posList.add(open);

        ArrayList<String> attrNameList = new ArrayList<String>();
        ArrayList<String> attrValList = new ArrayList<String>();

        // If the top element is never found, no item lines are written and the header records 0.
        boolean ret = FindElement(in, elemNameList, depth, posList, attrNameList, attrValList);
        if (ret) {
            depth++;
            if (ApplicationData.EP_DEBUG) {
                Log.i("NorbeRaXmlIndexer", "Element(" + (String) elemNameList.get(
                        depth - 1) + ") = " + String.valueOf(posList.get(START)));
            }

            open = posList.get(OPEN);
            // Each call resumes where the last one left off; the loop ends when FindElement
            // reports end of file through OPEN == -1.
            while (open != -1) {
                // Fresh lists per element, so each line's UID sees only that element's attributes.
                attrNameList = new ArrayList<String>();
                attrValList = new ArrayList<String>();

                ret = FindElement(in, elemNameList, depth, posList, attrNameList, attrValList);

                if (ret == false) {
                    open = posList.get(OPEN);
                } else {
                    if (ApplicationData.EP_DEBUG) {
                        Log.i("NorbeRaXmlIndexer", "Element(" + (String) elemNameList.get(
                                depth) + ") = " + String.valueOf(posList.get(START)));
                    }

                    // write out an item in the index
                    int n = attrNameList.size();
                    for (int i = 0; i < n; i++) {
                        if (ApplicationData.EP_DEBUG) {
                            Log.i("NorbeRaXmlIndexer",
                                    "    Attr(" + (String) attrNameList.get(i) + "=" + (String) attrValList.get(i) + ") = " + String.valueOf(posList.get(START)));
                        }
                    }
                    // The line stores START, the offset of the element's '<'; cnt numbers the
                    // items from 0.
                    WriteIndexItem(cnt, (String) elemNameList.get(0), attrNameList, attrValList,
                            posList.get(START), fw);
                    cnt++;
                }
            }

            // The closing line stores STOP + 1, STOP being the offset just past the last '>' that
            // directly followed a matching tag name; GetElement uses it as the end of the last
            // item, and it isn't counted in cnt.
            WriteIndexItem(cnt, (String) elemNameList.get(0), null, null, posList.get(
                    STOP) + 1, fw);
        }

        try {
            // Closing puts every buffered item line on disk before an index file is reopened for
            // the header.
            fw.flush();
            fw.close();
        } catch (IOException ex) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "Unable to close: " + ex.getLocalizedMessage());
            return (false);
        }

        RandomAccessFile indexRAF;
        try {
            String indexFile = "/data/data/" + ApplicationData.GetPackageName() + "/files/" +
                    filename.substring(0, filename.length() - 4) + ".idx";
            if (ApplicationData.EP_DEBUG) {
                Log.i("NorbeRaXmlIndexer",
                        "Writing index num items to: " + indexFile);
            }
            fi = new File(indexFile);
            // Opening in rw mode doesn't truncate, so only the first 24 bytes of that file are
            // replaced.
            indexRAF = new RandomAccessFile(fi, "rw");
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXmlIndexer", "Unable to open: " + e.getLocalizedMessage());
            }
            return false;
        }

        // The header holds cnt, the number of item lines, which Validate later compares with the
        // file length.
        if (WriteIndexHeader(cnt, indexRAF) == false) {
            return (false);
        }

        try {
            indexRAF.close();
        } catch (IOException ex) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXmlIndexer",
                    "Unable to close: " + ex.getLocalizedMessage());
            return (false);
        }

        return (true);
    }

    public boolean Validate() {
        String indexFile = "/data/data/" + ApplicationData.GetPackageName() + "/files/" +
                filename.substring(0, filename.length() - 4) + ".idx";
        return Validate(indexFile);
    }

    /**
     * Recomputes the item count from the file size and compares it with the header: 120 bytes with
     * header '3' gives 3 == 3, true. A blank header, as left by WriteIndexItem's placeholder,
     * counts as 0, and any open or read failure returns false.
     */
    public static boolean Validate(String idxFileName) {
        byte[] indexBuffer = new byte[LINE_BYTE_LEN];
        RandomAccessFile raf = null;

        try {
            File file = new File(idxFileName);
            try {
                raf = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                if (ApplicationData.EP_DEBUG)
                    Log.e("NorbeRaXmlIndexer", "GetOffset: Unable to create RandomAccessFile");
            }

            if (raf != null) {
                long calculatedIndexCount = (file.length() / LINE_BYTE_LEN) - 2;
                raf.read(indexBuffer, 0, LINE_BYTE_LEN);
                raf.close();

                String headerCountStr = new String(indexBuffer);
                int headerCount = 0;
                // trim removes the padding and newline around the count.
                if (!headerCountStr.trim().equals("")) {
                    headerCount = Integer.parseInt(headerCountStr.trim());
                }

                return (headerCount == calculatedIndexCount);
            } else {
                if (ApplicationData.EP_DEBUG)
                    Log.e("NorbeRaXmlIndexer", "GetOffset: Unable to create random access file");
            }
        } catch (IOException e) {
            if (ApplicationData.EP_DEBUG) {
                Log.e("NorbeRaXmlIndexer", "GetOffset exception: " + e.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * Buffers used only by FindElement, cleared at each '<' and kept on the instance between
     * calls.
     */
    StringBuffer attrNameBuffer = new StringBuffer();
    StringBuffer attrValBuffer = new StringBuffer();
    StringBuffer elemTagBuffer = new StringBuffer();
}
