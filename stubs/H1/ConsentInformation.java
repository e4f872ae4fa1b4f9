package H1;

/** Stand-in for the consent SDK's consent information as it hands it out; V_2 is the one kind. */
public interface ConsentInformation {
}
