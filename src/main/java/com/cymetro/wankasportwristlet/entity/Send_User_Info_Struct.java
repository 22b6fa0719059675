/*
 * Packs user profile data into 8 bytes: a 4-byte user id followed by sex, age, height and weight
 * as single bytes.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_User_Info_Struct {


    public Send_User_Info_Struct(String user_id_string,byte sex,byte age,byte hight,byte weight){
        int user_id_int=0;
        // A null, empty or non-numeric id, or one outside int range, leaves the id at 0, because
        // the parse failure is caught and ignored.
        if(user_id_string!=null && user_id_string.length()>0){
            try {
                user_id_int=Integer.valueOf(user_id_string);
            }catch (Exception e){

            }
        }
        // The id is stored little-endian, so id 1000 (0x3E8) becomes E8 03 00 00 and "-1" becomes
        // FF FF FF FF.
        user_id[0] = (byte) (user_id_int&0xff);
        user_id[1] = (byte) ((user_id_int >>> 8) & 0xff);
        user_id[2] = (byte) ((user_id_int >>> 16) & 0xff);
        user_id[3] = (byte) ((user_id_int >>> 24) & 0xff);

        this.sex=sex;
        this.age=age;
        this.hight=hight;
        this.weight=weight;

    }

    public byte getSex() {
        return sex;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    /**
     * Field initializers run before the constructor body, so this array already exists when the
     * constructor fills it.
     */
    byte[] user_id=new byte[4];
    byte sex;
    byte age;
    byte hight;
    byte weight;

    public byte[] getBytes(){
        byte[] ret = new byte[getItemSize()];
        System.arraycopy(user_id,0,ret,0,user_id.length);
        ret[user_id.length] = sex;
        ret[user_id.length+1] = age;
        ret[user_id.length+2] = hight;
        ret[user_id.length+3] = weight;
        return ret;
    }

    public static int getItemSize(){
        return 8;
    }
}
