/*
 * Stand-in for the app's own backend: the Hessian BasicAPI (Constants.userService, fileService, rserService)
 * that registration and the band settings use. Works on BackendState; the calls the app never makes throw.
 */
package standin;

import com.cymetro.wankasportwristlet.httphessian.BasicAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

public class BasicApiStandIn implements BasicAPI {

    private static final long serialVersionUID = 1L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final BackendState state = BackendState.get();

    static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\+?\\d{6,15}");
    }

    /**
     * "Sends" a six-digit code: it is kept in BackendState.smsCodes and logged. Returns "2" when the
     * last code is under a minute old (it stays, nothing is sent), else "1".
     */
    static String sendCode(String phone) {
        BackendState state = BackendState.get();
        synchronized (state) {
            long now = System.currentTimeMillis();
            String[] last = state.smsCodes.get(phone);
            if (last != null && now - Long.parseLong(last[1]) < 60000) {
                return "2";
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            state.smsCodes.put(phone, new String[]{code, String.valueOf(now)});
            HessianStandIn.log("SMS to " + phone + ": code " + code);
            return "1";
        }
    }

    /** "1" right, "2" wrong or none sent, "0" expired. */
    static String checkCode(String phone, String code) {
        BackendState state = BackendState.get();
        synchronized (state) {
            String[] sent = state.smsCodes.get(phone);
            if (sent == null || !sent[0].equals(code)) {
                return "2";
            }
            if (System.currentTimeMillis() - Long.parseLong(sent[1]) > BackendState.SMS_CODE_LIFE) {
                return "0";
            }
            return "1";
        }
    }

    /** The address itself, or the "email" of the JSON text that TCL builds send. */
    static String plainEmail(String email) {
        if (email != null && email.trim().startsWith("{")) {
            try {
                return new JSONObject(email).optString("email");
            } catch (JSONException e) {
                return email;
            }
        }
        return email;
    }

    @Override
    public String checkEmail(String email) {
        return state.findUser(plainEmail(email)) != null ? "true" : "false";
    }

    @Override
    public String checkPhone(String phone) {
        if (!isPhone(phone)) {
            return "0";
        }
        if (state.findUser(phone) != null) {
            return "true";
        }
        return sendCode(phone);
    }

    @Override
    public String getCode(String phone) {
        return isPhone(phone) ? sendCode(phone) : "0";
    }

    @Override
    public String checkPhoneCode(String phone, String code) {
        return checkCode(phone, code);
    }

    @Override
    public String regist(String userJSON, byte[] face) {
        try {
            JSONObject in = new JSONObject(userJSON);
            String email = in.optString("email");
            String phone = in.optString("phoneNumber");
            String password = in.optString("password");
            if (password.isEmpty() || email.isEmpty() == phone.isEmpty()) {
                return "0";
            }
            synchronized (state) {
                if (state.findUser(email.isEmpty() ? phone : email) != null) {
                    return "0";
                }
                JSONObject profile = new JSONObject();
                profile.put("email", email);
                profile.put("phoneNumber", phone);
                profile.put("nickname", email.isEmpty() ? phone : email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
                profile.put("icon", face == null ? "" : state.saveIcon(face, ".jpg"));
                profile.put("height", 0);
                profile.put("weight", "0");
                profile.put("gender", 0);
                profile.put("signature", "");
                profile.put("birthday", "");
                profile.put("updateTime", BackendState.now());
                BackendState.User user = state.addUser(password, profile);
                HessianStandIn.log("registered user " + user.id + " (" + (email.isEmpty() ? phone : email) + ")");
            }
            return "1";
        } catch (JSONException e) {
            return "500";
        }
    }

    @Override
    public String addUserSetting(String userId, int type, String value, String updataid) {
        synchronized (state) {
            BackendState.User user = state.users.get(userId);
            if (user == null) {
                return "0";
            }
            try {
                user.settings.put(String.valueOf(type), value);
            } catch (JSONException e) {
                return "300";
            }
        }
        return updataid;
    }

    // Calls the app never makes.

    @Override
    public String getNearByPeople(Map<String, Object> params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String searchUsers(Map<String, Object> params) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendFile(byte[] file, String type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] recvFile(String type) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] getIcon(String iconPath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] getLogChart(String chartPath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String uploadSingleBigFile(byte[] data, String filename, boolean isAppend) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String checkAppUpdate(int type, String version) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] downloadBigFile(String filename, int type, String rangeBytes) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String bindPhone(String username, String code, String phoneNum) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String checkPhoneBoundStatus(String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getGroupById(String teamId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getExerciseLogDetailByNum(String userId, String date, int num) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSleepLogDetailByNum(String userId, String date, int num) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getShareLogById(String userId, long shareId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getShareComments(long shareId, int pageNum, int pageSize) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String praise(long shareId, String userId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String pwdForgotten(String email) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUnreadCommentsCount(String useId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUserInfoWithSubStatus(String fromUser, String otherUser) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String checkUsername(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String checkUsernameAndEmail(String email, String username) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateUserPhone(String userId, String phone) {
        throw new UnsupportedOperationException();
    }
}
