/*
 * Holds one ranking row parsed from a text record of six fields: rank, id, best score, wave, life
 * and time. Every numeric field passes through def.protectData before it is stored.
 */
package velnerel.game.ToyZ_Google;

class RANKDATA {
    String id;
    int life;
    int maxScore;
    int nRank;
    int time;
    int wave;

    RANKDATA() {
        this.id = "";
    }

    /**
     * Each field ends at the next comma, or at '|' when no comma remains; "3,abc,1200,10,5,90|"
     * gives rank 3, id abc, score 1200, wave 10, life 5 and time 90. A field with neither
     * separator makes substring throw, and a non-numeric value makes parseInt throw.
     */
    public void put(String strData) {
        for (int i = 0; i < 6; i++) {
            int n = strData.indexOf(",");
            if (n == -1) {
                n = strData.indexOf("|");
            }
            String strItem = strData.substring(0, n);
            switch (i) {
                case 0:
                    this.nRank = def.protectData(Integer.parseInt(strItem));
                    break;
                case 1:
                    this.id = strItem;
                    break;
                case 2:
                    this.maxScore = def.protectData(Integer.parseInt(strItem));
                    break;
                case 3:
                    this.wave = def.protectData(Integer.parseInt(strItem));
                    break;
                case 4:
                    this.life = def.protectData(Integer.parseInt(strItem));
                    break;
                case 5:
                    this.time = def.protectData(Integer.parseInt(strItem));
                    break;
            }
            strData = strData.substring(n + 1);
        }
    }
}
