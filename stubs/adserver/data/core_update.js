HYPRInitializationController.jsVersion = 2;
