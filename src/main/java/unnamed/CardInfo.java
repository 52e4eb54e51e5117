package unnamed;

/** An identity card: the holder's name and the card number. */
public class CardInfo {
    private final String name;
    private final String cardNumber;

    public CardInfo(String name, String cardNumber) {
        this.name = name;
        this.cardNumber = cardNumber;
    }

    public String getName() {
        return name;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
