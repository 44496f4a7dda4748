/*
 * Parses mail-related URLs into a map with the keys address, subject and body, decoding each
 * percent-encoded piece through ProtocolUtils.decodeUrl, and classifies an address by matching it
 * against host values from AppConstant. analizeUrlMailtoForm uses a fixed pattern for a
 * MailtoForm?h=...&to=...&body=...&subject=... query, while analizeUrlMailto takes the caller's
 * regex and reads its first three groups as address, subject and body in that order. On a decoding
 * exception the stack trace is printed and parsing goes on, and the parsed values are logged at
 * verbose level.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.torrevia.android.activity.AppConstant;

public class MailUtils {
    static final String TAG = "MailUtils";

    /**
     * Returns an empty map when the pattern does not match, so get on any key then yields null;
     * the h value is extracted into title but only logged, not returned.
     */
    public static HashMap<String, String> analizeUrlMailtoForm(String url) {
        String title = "";
        String[] mail_data = new String[4];
        HashMap<String, String> mailMap = new HashMap<String, String>();

        // The pattern needs h, to, body and subject in this order, with an & after each of the
        // first three. Example: MailtoForm?h=T&x=1&to=a%40b&body=hi&y=2&subject=Re splits into
        // MailtoForm?h=T&x=1&, to=a%40b&, body=hi&y=2& and subject=Re.
        String regex = "(MailtoForm\\?h=.*\\&.*)(to=.*\\&.*)(body=.*\\&.*)(subject=.*$)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);

        if (m.find()) {
            for (int i = 0; i < m.groupCount(); i++) {
                if (m.group(i + 1) != null) {
                    mail_data[i] = m.group(i + 1);
                    switch (i) {
                    case 0:
                        // Strips the prefix and cuts at the first &, so the example's first group
                        // gives T.
                        title = mail_data[i].replaceFirst("MailtoForm\\?h=", "")
                                .replaceFirst("\\&.*", "");
                        break;
                    case 1:
                        // The example's second group becomes a%40b, which decodes to a@b.
                        String tmpAddress = mail_data[i].replaceFirst("to=", "")
                                .replaceFirst("\\&.*", "");

                        try {
                            mailMap.put("address", ProtocolUtils.decodeUrl(tmpAddress));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Only the text before the first & is kept, so the example's body is hi
                        // and the extra y=2 is dropped.
                        String tmpBody = mail_data[i].replaceFirst("body=", "")
                                .replaceFirst("\\&.*", "");

                        try {
                            mailMap.put("body", ProtocolUtils.decodeUrl(tmpBody));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // Subject is the last group and runs to the end of the URL, so nothing is
                        // cut and any & inside it stays in the decoded subject.
                        String tmpSubject = mail_data[i].replaceFirst("subject=", "");
                        try {
                            mailMap.put("subject", ProtocolUtils.decodeUrl(tmpSubject));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } else {
                    mail_data[i] = "null";
                }
            }
        }

        Log.v(TAG + ": analizeUrlMailtoForm", "title = " + title);
        Log.v(TAG + ": analizeUrlMailtoForm", "address = " + mailMap.get("address"));
        Log.v(TAG + ": analizeUrlMailtoForm", "subject = " + mailMap.get("subject"));
        Log.v(TAG + ": analizeUrlMailtoForm", "body = " + mailMap.get("body"));

        return mailMap;
    }

    /**
     * All three keys start as empty strings, so unlike analizeUrlMailtoForm the returned map
     * always holds address, subject and body, even when the regex does not match.
     */
    public static HashMap<String, String> analizeUrlMailto(String url, String regex) {
        HashMap<String, String> mailMap = new HashMap<String, String>();
        String[] mail_data;

        mailMap.put("address", "");
        mailMap.put("subject", "");
        mailMap.put("body", "");

        // The caller's regex decides the groups: group 1 is read as address, 2 as subject and 3 as
        // body, and further groups are copied into mail_data but give no key. A group that took no
        // part in the match leaves its key empty.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(url);

        // groupCount comes from the pattern itself, so the array can be sized before find() runs.
        mail_data = new String[m.groupCount()];

        if (m.find()) {
            for (int i = 0; i < m.groupCount(); i++) {
                if (m.group(i + 1) != null) {
                    mail_data[i] = m.group(i + 1);
                    switch (i) {
                    case 0:
                        // For a group mailto:a%40b?subject=Hi, removing mailto: and everything
                        // from ? gives a%40b, which decodes to a@b.
                        String mailAddr = mail_data[i].replaceFirst("mailto:", "")
                                .replaceFirst("\\?.*", "");

                        try {
                            mailAddr = ProtocolUtils.decodeUrl(mailAddr);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mailMap.put("address", mailAddr);
                        break;
                    case 1:
                        // The greedy .*subject= drops everything up to the last subject=, and the
                        // value is then cut at the next &.
                        String tmpSubject = mail_data[i].replaceFirst(".*subject=", "")
                                .replaceFirst("\\&.*", "");

                        try {
                            tmpSubject = ProtocolUtils.decodeUrl(tmpSubject);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mailMap.put("subject", tmpSubject);
                        break;
                    case 2:
                        // Body keeps everything after the last body=, including any later
                        // &-separated parameters.
                        String tmpBody = mail_data[i].replaceFirst(".*body=", "");

                        try {
                            tmpBody = ProtocolUtils.decodeUrl(tmpBody);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mailMap.put("body", tmpBody);
                        break;
                    }
                } else {
                    mail_data[i] = "null";
                }
            }
        }

        Log.v(TAG + ": analizeUrlMailto", "address = " + mailMap.get("address"));
        Log.v(TAG + ": analizeUrlMailto", "subject = " + mailMap.get("subject"));
        Log.v(TAG + ": analizeUrlMailto", "body = " + mailMap.get("body"));

        return mailMap;
    }

    /**
     * Returns the first id from getAddrPartsId whose string is a prefix of address while address
     * also contains the URL host, the profile host or the mail host, checked in that order; 0
     * means no entry matched. address and getUrlHost must be non-null, while a null profile or
     * mail host is skipped.
     */
    public static int analizeAddr(Context context, String address, AppConstant appConstant) {
        int returnId = 0;
        List<Integer> addrPartsId = appConstant.getAddrPartsId();
        for (int paId : addrPartsId) {
        	if (!address.startsWith(context.getString(paId))) continue;
            if (address.contains(appConstant.getUrlHost())) {
                returnId = paId;
                break;
            } else if (null != appConstant.getUrlHostProf() && address.contains(appConstant.getUrlHostProf())) {
                returnId = paId;
                break;
            } else if (null != appConstant.getAddrHost() && address.contains(appConstant.getAddrHost())) {
                returnId = paId;
                break;
            }
        }

        return returnId;
    }
}
