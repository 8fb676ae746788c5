package unnamed

/** Réglages e-mail (SMTP) incomplets : l'envoi est refusé avant toute connexion. */
class ConfigurationException : Exception(
    "Configuration email incomplète : renseignez le serveur SMTP et l'utilisateur dans l'onglet Pharmacie.")
