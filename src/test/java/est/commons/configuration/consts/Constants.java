package est.commons.configuration.consts;

/** Marks constant classes for ConstFilter. */
public interface Constants {
}
